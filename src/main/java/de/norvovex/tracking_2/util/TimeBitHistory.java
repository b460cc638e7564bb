package de.norvovex.tracking_2.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.DocumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The time tracked on a job, in the order it was tracked: one line a time bit, its day, employee
 * and hours, in the "Lines" of the view's "TimeBitHistory" document.
 */
public class TimeBitHistory extends View {

	public TimeBitHistory( Document job ) {
		super( job.getApplication() );
		Application application = job.getApplication();
		// One history line per time bit of the job.
		Query query = Query.create( false, DocumentType.TIME_BIT );
		query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
		List<Document> timeBits = new ArrayList<>();
		for ( Document timeBit : application.performQuery( query ) ) {
			timeBits.add( timeBit );
		}
		// Time bits without a date get the key 0 and so come first. The sort is stable, so bits of
		// the same date keep the query's order.
		timeBits.sort( Comparator.comparing( timeBit -> timeBit.getValue( "Date" ).isNull() ? 0L : timeBit.dateTimeValue( "Date" ).getTime().getTime() ) );
		Document history = new Document( application, "TimeBitHistory" );
		for ( Document timeBit : timeBits ) {
			// A time bit without an employee shows an empty name in its line.
			String employee = timeBit.getValue( "Employee" ).isNull() ? "" : application.getCaption( timeBit.documentLinkValue( "Employee" ), false );
			history.collectionValue( "Lines" ).add( new Value( timeBit.stringValue( "Date" ) + " " + employee + " " + timeBit.doubleValue( "Time" ) + " h" ) );
		}
		setDocument( history );
		setCaption( application.getCaption( "TimeBitHistory" ) + ": " + application.getCaption( job.createDocumentLink(), false ) );
	}
}
