package de.norvovex.tracking_2;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps only the jobs time was tracked on most recently: of the jobs given, the count whose
 * latest time bit is the newest. Jobs never tracked on come last.
 */
public class MostRecentFilter {

	private final Set<String> recent = new HashSet<String>();

	public MostRecentFilter( CollectionDocument jobs, int count ) {
		final Map<String, DateTime> latest = new HashMap<String, DateTime>();
		List<String> ids = new ArrayList<String>();
		for( Document job : jobs ) {
			ids.add( job.getId() );
			Query query = new Query();
			// Every time bit of the job counts, whatever access the current user has.
			query.setAccessControl( false );
			query.setDocumentType( DocumentType.TIME_BIT );
			query.add( Query.exp( "Job", "=", new Value( new DocumentLink( job ) ) ) );
			for( Document timeBit : job.getApplication().performQuery( query ) ) {
				DateTime date = timeBit.dateTimeValue( "Date" );
				// Time bits without a date are skipped; only the latest date per job is kept.
				if( date != null && ( latest.get( job.getId() ) == null || date.after( latest.get( job.getId() ) ) ) ) {
					latest.put( job.getId(), date );
				}
			}
		}
		// Newest first, never-tracked jobs last. List.sort is stable, so untracked jobs keep their
		// given order.
		ids.sort( ( a, b ) -> latest.get( a ) == null ? ( latest.get( b ) == null ? 0 : 1 )
				: latest.get( b ) == null ? -1 : latest.get( b ).compare( latest.get( a ) ) );
		// A count above the number of jobs keeps all, 0 keeps none; a negative count makes subList
		// throw.
		recent.addAll( ids.subList( 0, Math.min( count, ids.size() ) ) );
	}

	public boolean contains( Document job ) {
		// Matched by id; a job not among those given never matches.
		return recent.contains( job.getId() );
	}
}
