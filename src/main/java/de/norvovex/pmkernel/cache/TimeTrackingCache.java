package de.norvovex.pmkernel.cache;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.DocumentType;

import java.util.HashMap;
import java.util.Map;

/**
 * The time bits and estimations of jobs, read once a job for one computation over several periods.
 */
public class TimeTrackingCache {

	/** Keeps nothing: every call reads the time bits anew. */
	public static final TimeTrackingCache NO_CACHE = new TimeTrackingCache( false );

	/**
	 * When false nothing is put into the maps, so every call runs its query again.
	 */
	private final boolean keep;

	private final Map<String, CollectionDocument> estimations = new HashMap<>();

	private final Map<String, CollectionDocument> timeBits = new HashMap<>();

	public TimeTrackingCache() {
		this( true );
	}

	private TimeTrackingCache( boolean keep ) {
		this.keep = keep;
	}

	/** The estimations of the job's days ("Job" links them). */
	public CollectionDocument getEstimations( Document job ) {
		return ofJob( estimations, DocumentType.ESTIMATION, job );
	}

	/** The time bits of the job ("Job" links it). */
	public CollectionDocument getTimeBits( Document job ) {
		return ofJob( timeBits, DocumentType.TIME_BIT, job );
	}

	/**
	 * Synchronized so that concurrent callers don't corrupt the HashMaps. With keep, the first
	 * result read for a job id is returned to every later caller.
	 */
	private synchronized CollectionDocument ofJob( Map<String, CollectionDocument> kept, String template, Document job ) {
		// The key is the job id alone. Each template has its own map, so estimations and time bits
		// never mix.
		CollectionDocument result = keep ? kept.get( job.getId() ) : null;
		if( result == null ) {
			Query query = Query.create( false, template );
			query.add( "Job", "=", new Value( job.createDocumentLink() ) );
			result = job.getApplication().performQuery( query );
			if( keep ) {
				kept.put( job.getId(), result );
			}
		}
		return result;
	}
}
