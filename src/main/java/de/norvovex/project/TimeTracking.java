package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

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

	private final List<Document> timeBits = new ArrayList<>();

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

	/** The period of the time bit: from its date on for its time in hours. */
	public TimePeriod getPeriod( int index ) {
		Document timeBit = timeBits.get( index );
		DateTime start = timeBit.dateTimeValue( "Date" );
		DateTime end = new DateTime( start );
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

	public Document getTimeBit( int index ) {
		return timeBits.get( index );
	}

	/** The time bits grouped into time trackings by job and day, in the order met. */
	public static Collection<TimeTracking> getTimeTrackings( CollectionDocument timeBits ) {
		Map<String, TimeTracking> trackings = new LinkedHashMap<>();
		for( Document timeBit : timeBits ) {
			DocumentLink job = timeBit.documentLinkValue( "Job" );
			String key = ( job == null ? "" : job.getId() ) + " " + timeBit.dateTimeValue( "Date" ).dateOnly();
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

	private static Document linked( Document timeBit, String field, Map<String, Document> cache ) {
		DocumentLink job = timeBit.documentLinkValue( "Job" );
		if( job == null ) {
			return null;
		}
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
}
