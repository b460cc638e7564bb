package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The time tracked on one job on one day: its time bits, one a period.
 */
public class TimeTracking {

	/**
	 * Only getTimeTrackings adds to this list. It always adds at least one bit per tracking, all
	 * of one job key and one day, so the getters below can read index 0.
	 */
	private final List<Document> timeBits = new ArrayList<>();

	/**
	 * Gives the time bit the access groups of its job's project (relatives: its managers,
	 * friends: its team); saved when asked and changed. A job without project changes nothing.
	 */
	public static void createRights( Document timeBit, Document job, boolean save ) throws DatastoreException, ApplicationException {
		Application application = timeBit.getApplication();
		DocumentLink projectLink = job == null ? null : job.documentLinkValue( "Project" );
		if( projectLink == null ) {
			return;
		}
		// The project is read without access control, so the rights follow the project whatever
		// the current user may read.
		projectLink.setAccessControl( false );
		Document project;
		try {
			project = application.getDocument( projectLink );
		} catch( AccessException ex ) {
			// Wrapped so that callers see only the declared exceptions. Only the message is kept.
			throw new ApplicationException( ex.getMessage() );
		}
		Integer[] access = application.getComponentOfType( Projectile.class ).getAccessIDs( project );
		IndividualAccessRights rights = new IndividualAccessRights( AccessManager.getRights( timeBit, true ) );
		// Rights are written only when they differ, so calling this again for the same project
		// makes no save.
		if( !access[0].equals( rights.getRelatives() ) || !access[1].equals( rights.getFriends() ) ) {
			rights.setRelatives( access[0] );
			rights.setFriends( access[1] );
			timeBit.setAccessRights( rights );
			if( save ) {
				timeBit.save( true );
			}
		}
	}

	/** Gives each time bit of the job the access groups of the job's project (see createRights( timeBit, job, save )). */
	public static void createRights( Document job, boolean save ) throws DatastoreException, ApplicationException {
		// Each bit is handled and, with save, saved on its own. An exception stops the loop, and
		// the bits before it stay changed.
		for( Document timeBit : new Job( job ).getTimeTrackings( false ) ) {
			createRights( timeBit, job, save );
		}
	}

	/** The assessable hours of the time bits (AssessableTime). */
	public double getAssessableTime() {
		double time = 0;
		for( Document timeBit : timeBits ) {
			time += timeBit.doubleValue( "AssessableTime" );
		}
		return time;
	}

	/** The day tracked. */
	public DateTime getDate() {
		// All bits of a tracking share the day, so the first bit speaks for all.
		return timeBits.get( 0 ).dateTimeValue( "Date" ).dateOnly();
	}

	/**
	 * The time bit as an entry of the time tracker on its job (named by the job's key): from its
	 * Date for Time hours where the Date has a time of day, else Time hours on the day, with the
	 * values it holds.
	 */
	public DependentTimePeriod getDependentPeriod( int index ) {
		Document timeBit = timeBits.get( index );
		DateTime date = timeBit.dateTimeValue( "Date" );
		DateTime day = date.dateOnly();
		double hours = timeBit.doubleValue( "Time" );
		String times = text( timeBit, "Times" );
		// Times replaces the time of Date only when it has a ':' after its first character and a
		// '-'. The text before the '-' is the start, so "09:00-11:00" starts at 09:00.
		if( times != null && times.indexOf( ':' ) > 0 && times.indexOf( '-' ) > 0 ) {
			// the tracker keeps the day in Date and the times of day in Times ("09:00-11:00")
			date = new DateTime( day );
			date.setTime( times.substring( 0, times.indexOf( '-' ) ), false );
		}
		DateTime end = null;
		// A Date still at midnight counts as having no time of day. The entry then carries hours
		// only, with no start and no end.
		if( !date.equals( day ) ) {
			end = new DateTime( date );
			// Hours are rounded to whole minutes: 1.5 h from 09:00 ends at 10:30, and 0.33 h gives
			// 20 minutes.
			end.add( Calendar.MINUTE, (int) Math.round( hours * 60 ) );
		}
		DocumentLink job = timeBit.documentLinkValue( "Job" );
		// Start and end are passed together or not at all, and hours only when there is no end.
		// Kilometers are cut to a whole number, so 12.7 gives 12.
		DependentTimePeriod period = new DependentTimePeriod( day, end == null ? null : date, end, end == null ? hours : null,
			TTType.JOB, job == null ? null : job.getId(), text( timeBit, "Note" ), text( timeBit, "InternalNote" ),
			timeBit.getValue( "AssessableTime" ), timeBit.getValue( "NormalizedTime" ), timeBit.documentLinkValue( "Customer" ),
			timeBit.documentLinkValue( "Occupation" ), text( timeBit, "Location" ), timeBit.documentLinkValue( "Contract" ),
			timeBit.documentLinkValue( "CostUnit" ), timeBit.documentLinkValue( "Ticket" ), text( timeBit, "NetworkSection" ),
			text( timeBit, "TravelType" ), text( timeBit, "TravelResource" ), text( timeBit, "Clearance" ),
			number( timeBit, "Kilometers" ) == null ? null : number( timeBit, "Kilometers" ).intValue(), number( timeBit, "PartPercent" ),
			number( timeBit, "PercentagePlan" ), (byte) 0, timeBit.getValue( "ITSMRecord" ), number( timeBit, "IndustrialHours" ),
			timeBit.booleanValue( "Checked" ), text( timeBit, "DiamantExportState" ) );
		// SubType is set only when the bit has one; otherwise the period is left as built.
		if( text( timeBit, "SubType" ) != null ) {
			period.setSubType( text( timeBit, "SubType" ) );
		}
		return period;
	}

	/** The time of the period to be billed (AssessableTime), in hours. */
	public double getAssessableTime( int index ) {
		return timeBits.get( index ).doubleValue( "AssessableTime" );
	}

	/** Whether the period's time was checked (Checked). */
	public boolean getChecked( int index ) {
		return timeBits.get( index ).booleanValue( "Checked" );
	}

	/** The customer the period was booked for; null if none. */
	public DocumentLink getCustomer( int index ) {
		return timeBits.get( index ).documentLinkValue( "Customer" );
	}

	/** The job's employee, looked up once a job through the cache (job id to employee); null if none. */
	public static Document getEmployee( Document timeBit, Map jobToEmployee ) {
		return linked( timeBit, "Employee", jobToEmployee );
	}

	/** The time bit's internal note; null if none. */
	public String getInternalNote( int index ) {
		Document timeBit = timeBits.get( index );
		return !timeBit.getValue( "InternalNote" ).isNull() ? timeBit.stringValue( "InternalNote" ) : null;
	}

	/** The invoice that billed the period (InvoiceHeader); null while it is unbilled. */
	public DocumentLink getInvoice( int index ) {
		return timeBits.get( index ).documentLinkValue( "InvoiceHeader" );
	}

	/** The occupation the period was booked in; null if none. */
	public DocumentLink getOccupation( int index ) {
		return timeBits.get( index ).documentLinkValue( "Occupation" );
	}

	/** The job tracked on; null when it can't be read. */
	public Document getJob() {
		try {
			// Any failure to follow the link is logged and gives null, so callers have to check
			// for it.
			return timeBits.get( 0 ).followLink( "Job" );
		} catch( Exception ex ) {
			timeBits.get( 0 ).getApplication().log( ex );
			return null;
		}
	}

	/** The key of the job tracked on. */
	public String getJobId() {
		DocumentLink job = timeBits.get( 0 ).documentLinkValue( "Job" );
		return job == null ? null : job.getId();
	}

	/** The period of the time bit: from its date on for its time in hours. */
	public TimePeriod getPeriod( int index ) {
		Document timeBit = timeBits.get( index );
		DateTime start = timeBit.dateTimeValue( "Date" );
		DateTime end = new DateTime( start );
		// Unlike getDependentPeriod, Times is not read here: the period always starts at Date.
		end.add( Calendar.MINUTE, (int) Math.round( timeBit.doubleValue( "Time" ) * 60 ) );
		return new TimePeriod( start, end );
	}

	public int getPeriodCount() {
		return timeBits.size();
	}

	/** The job's project, looked up once a job through the cache (job id to project); null if none. */
	public static Document getProject( Document timeBit, Map jobToProject ) {
		return linked( timeBit, "Project", jobToProject );
	}

	/** The hours of the time bits (Time). */
	public double getTime() {
		double time = 0;
		for( Document timeBit : timeBits ) {
			time += timeBit.doubleValue( "Time" );
		}
		return time;
	}

	public Document getTimeBit( int index ) {
		return timeBits.get( index );
	}

	/** The time bits grouped into time trackings by job and day, in the order met. */
	public static Collection<TimeTracking> getTimeTrackings( CollectionDocument timeBits ) {
		Map<String, TimeTracking> trackings = new LinkedHashMap<>();
		for( Document timeBit : timeBits ) {
			DocumentLink job = timeBit.documentLinkValue( "Job" );
			// The key is the job id and the day joined by a space. Bits without a job share an
			// empty id, so they group by day alone.
			String key = ( job == null ? "" : job.getId() ) + " " + timeBit.dateTimeValue( "Date" ).dateOnly();
			// Within a tracking, the bits keep the order of the collection, and that order fixes
			// the indexes the getters take.
			trackings.computeIfAbsent( key, k -> new TimeTracking() ).timeBits.add( timeBit );
		}
		return trackings.values();
	}

	/**
	 * Marks the period as billed by the invoice and saves it. A period is a time bit of its own: the
	 * document is the bit, the index its place in its time tracking.
	 */
	public static void setInvoice( Document timeBit, int index, DocumentLink invoice )
			throws AccessException, DatastoreException, ApplicationException {
		timeBit.setValue( "InvoiceHeader", invoice );
		timeBit.save( true, false );
	}

	/** Links the period to the invoice line billing it and saves it, where its template has the field. */
	public static void setInvoiceLine( Document timeBit, int index, DocumentLink invoiceLine )
			throws AccessException, DatastoreException, ApplicationException {
		if( timeBit.hasValue( "InvoiceLine" ) ) {
			timeBit.setValue( "InvoiceLine", invoiceLine );
			timeBit.save( true, false );
		}
	}

	/** The job's estimation of the day takes the state (in percent); its time to completion stays. */
	public static void setState( Application application, DocumentLink job, DateTime day, Value state ) throws DatastoreException {
		// The estimation is looked up first so that its TimeToCompletion is passed back unchanged.
		// With no estimation, a null state creates nothing.
		Document estimation = estimation( application, day, job );
		updateEstimation( application, estimation, day, job, state, estimation != null ? estimation.getValue( "TimeToCompletion" ) : null );
	}

	/**
	 * Stores the job's estimation of the day (State in percent, TimeToCompletion in hours): the
	 * day's Estimation document is created or updated, and deleted when both are empty.
	 */
	public static void updateEstimation( Application application, DateTime day, DocumentLink job, Value state, Value timeToCompletion ) throws DatastoreException {
		updateEstimation( application, estimation( application, day, job ), day, job, state, timeToCompletion );
	}

	/** The job's estimation of the day; null if none. */
	private static Document estimation( Application application, DateTime day, DocumentLink job ) {
		Query query = Query.create( false, DocumentType.ESTIMATION );
		query.add( Query.exp( "Job", "=", new Value( job ) ) );
		query.add( Query.exp( "Date", "=", new Value( day ) ) );
		CollectionDocument found = application.performQuery( query );
		// Where several estimations exist for the job and day, the first one found is used.
		return found.getDocumentCount() > 0 ? found.getDocument( 0 ) : null;
	}

	/** As updateEstimation, on the day's estimation found (null: none yet). */
	private static void updateEstimation( Application application, Document estimation, DateTime day, DocumentLink job, Value state,
			Value timeToCompletion ) throws DatastoreException {
		// Both a null argument and a Value that isNull count as empty. The estimation is removed
		// only when both values are empty.
		boolean empty = ( state == null || state.isNull() ) && ( timeToCompletion == null || timeToCompletion.isNull() );
		if( empty ) {
			// With nothing to store and nothing stored, no document is created.
			if( estimation != null ) {
				estimation.delete();
			}
			return;
		}
		if( estimation == null ) {
			estimation = application.createDocument( DocumentType.ESTIMATION );
			estimation.setValue( "Job", new Value( job ) );
			estimation.setValue( "Date", new Value( day ) );
		}
		// A null argument is written as new Value( (byte) 2 ). A Value that isNull is written as
		// given.
		estimation.setValue( "State", state == null ? new Value( (byte) 2 ) : state );
		estimation.setValue( "TimeToCompletion", timeToCompletion == null ? new Value( (byte) 2 ) : timeToCompletion );
		estimation.save( true );
	}

	private static Document linked( Document timeBit, String field, Map<String, Document> cache ) {
		DocumentLink job = timeBit.documentLinkValue( "Job" );
		if( job == null ) {
			return null;
		}
		// The result is cached per job id even when it is null (no job document, no link, or a
		// failure that was logged). Each job is therefore followed at most once per cache.
		if( !cache.containsKey( job.getId() ) ) {
			Document linked = null;
			try {
				Document jobDocument = timeBit.followLink( "Job" );
				if( jobDocument != null && jobDocument.documentLinkValue( field ) != null ) {
					linked = jobDocument.followLink( field );
				}
			} catch( Exception ex ) {
				timeBit.getApplication().log( ex );
			}
			cache.put( job.getId(), linked );
		}
		return cache.get( job.getId() );
	}

	private static Double number( Document timeBit, String field ) {
		// A missing value gives null, not 0, so callers can tell a missing number from zero.
		return timeBit.getValue( field ).isNull() ? null : timeBit.doubleValue( field );
	}

	private static String text( Document timeBit, String field ) {
		// A missing value gives null, so an empty field is not passed on as text.
		return timeBit.getValue( field ).isNull() ? null : timeBit.stringValue( field );
	}
}
