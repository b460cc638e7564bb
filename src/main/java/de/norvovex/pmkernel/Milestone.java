package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;
import de.norvovex.pmkernel.model.EntityListImpl;

import java.util.Date;
import java.util.Map;

/**
 * A milestone of the project planning ("Milestone": Date, MilestoneClosed when reached), linked by
 * timings (ProjectTiming documents, JobA before JobB) to the processes before and after it.
 */
public class Milestone implements Linkable, DocumentBasedEntity {

	private final Document document;

	public Milestone( Document document ) {
		this.document = document;
	}

	/** The day of the milestone; the limit for a milestone without a day. */
	public Date findEarliest( Date limit, Map<Entity, TimePeriod> cache, boolean ignoreEmployeeRestrictions, boolean ignoreBuffers ) {
		DateTime date = document.dateTimeValue( "Date" );
		return date == null ? limit : date.getTime();
	}

	public boolean findMilestoneReached() {
		return document.booleanValue( "MilestoneClosed" );
	}

	/** This milestone while not reached, and the most waiting on one path after it. */
	@Override
	public int findNumberOfWaitingMilestones( Map cache ) {
		Integer result = (Integer) cache.get( this );
		if( result == null ) {
			int after = 0;
			EntityList<ProjectTiming> outgoing = getOutgoingTimings( null );
			for( int i = 0; i < outgoing.size(); i++ ) {
				after = Math.max( after, outgoing.getEntity( i ).getTarget().findNumberOfWaitingMilestones( cache ) );
			}
			result = ( findMilestoneReached() ? 0 : 1 ) + after;
			cache.put( this, result );
		}
		return result;
	}

	@Override
	public Document getDocument() {
		return document;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.MILESTONE;
	}

	@Override
	public EntityList<ProjectTiming> getIncomingTimings( EntityCache cache ) {
		return timings( true, cache );
	}

	@Override
	public EntityList<ProjectTiming> getOutgoingTimings( EntityCache cache ) {
		return timings( false, cache );
	}

	/** The timings to (in) or from this milestone; a job at the other end stands for its process. */
	private EntityList<ProjectTiming> timings( boolean in, EntityCache cache ) {
		EntityList<ProjectTiming> timings = new EntityListImpl<ProjectTiming>();
		Query query = Query.create( false, "ProjectTiming" );
		query.add( Query.exp( in ? "JobB" : "JobA", "=", new Value( document.createDocumentLink() ) ) );
		CollectionDocument documents = document.getApplication().performQuery( query );
		for( Document timing : documents ) {
			try {
				Entity other = DocumentEntityFactory.load( timing, in ? "JobA" : "JobB" );
				Linkable linked = other instanceof Job ? ( (Job) other ).getProcess( cache ) : (Linkable) other;
				timings.add( in ? new ProjectTimingDocument( linked, this, document.getDatastore() )
					: new ProjectTimingDocument( this, linked, document.getDatastore() ) );
			} catch( BrokenLinkException ex ) {
				document.getApplication().log( ex );
			}
		}
		return timings;
	}
}
