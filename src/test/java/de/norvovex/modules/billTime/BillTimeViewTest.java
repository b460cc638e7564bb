package de.norvovex.modules.billTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.FigureTests;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/** Billing the times of a period in the bill time view. */
class BillTimeViewTest {

	private static Document saved( Application application, String type, Object... values ) throws Exception {
		Document document = FigureTests.create( application, type, values );
		// Matches ConfirmationHeader, ConfirmationLine and ConfirmationGroupingPosition alike.
		if( type.startsWith( "Confirmation" ) ) {
			// a confirmation as given, behind the listeners that price and check it
			document.saveQuietly();
		} else {
			TestServer.save( document );
		}
		return document;
	}

	/**
	 * The period is March 2001, so the time bits of 10 and 12 March fall in it. Only times of the
	 * given employee are listed.
	 */
	private static BillTimeView open( Application application, Document employee ) {
		CollectionDocument employees = new CollectionDocument( application );
		employees.addDocument( employee );
		return new BillTimeView( application, new DateTime( 2001, 3, 1 ), new DateTime( 2001, 3, 31 ), null, "Project",
			new CollectionDocument( application ), new CollectionDocument( application ), false, "Automatic", new ValueList(),
			new CollectionDocument( application ), employees, "all", 0, "all", new CollectionDocument( application ), false );
	}

	/**
	 * Fails unless the view shows exactly one line; answers that line's document.
	 */
	private static Document line( BillTimeView view ) {
		ValueList lines = view.getDocument().collectionValue( "RowsTableGridBillTimes" );
		assertEquals( 1, lines.size() );
		return lines.get( 0 ).documentLinkValue().checkDocument();
	}

	/**
	 * A job's unbilled times of the period come as one line on the job's confirmation line; the
	 * hours edited there are saved onto the time bits in their proportion, and billing puts them on
	 * an invoice of the confirmation.
	 */
	@Test
	void theTimesOfAJobAreEditedAndBilledOnItsConfirmation() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		Document employee = saved( application, "Employee", "Login", new Value( "bt.biller" ), "Employee", new Value( "bt.biller" ), "Name", new Value( "Biller" ), "FirstName", new Value( "Bea" ) );
		Document job = saved( application, "Job", "Project", project, "Employee", employee, "ExternalPrice", new Value( 100.0 ), "InternalPrice", new Value( 60.0 ) );
		Document confirmation = saved( application, "ConfirmationHeader", "Project", project, "ConfirmationStatus", new Value( "Signed" ) );
		Document confLine = saved( application, "ConfirmationLine", "Confirmation", confirmation, "Source", job, "Position", new Value( "1" ) );
		Document first = saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime( 2001, 3, 10 ) ), "AssessableTime", new Value( 2.0 ), "Time", new Value( 2.0 ) );
		Document second = saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime( 2001, 3, 12 ) ), "AssessableTime", new Value( 1.0 ), "Time", new Value( 1.0 ) );

		BillTimeView view = open( application, employee );
		Document line = line( view );
		// The two time bits merge: 2.0 + 1.0 = 3.0 hours.
		assertEquals( 3.0, line.doubleValue( "AssessableTime" ), 0.001 );
		assertEquals( confLine.createDocumentLink(), line.documentLinkValue( "ConfirmationLine" ) );

		line.setValue( "AssessableTime", 6.0 );
		view.actionPerformed( new java.awt.event.ActionEvent( view, 0, "Save" ) );
		// The edited 6.0 hours are spread in proportion, factor 6 / 3 = 2: 2.0 becomes 4.0 and 1.0
		// becomes 2.0.
		assertEquals( 4.0, application.getDocument( first.createDocumentLink() ).doubleValue( "AssessableTime" ), 0.001 );
		assertEquals( 2.0, application.getDocument( second.createDocumentLink() ).doubleValue( "AssessableTime" ), 0.001 );

		// The save leaves a new BillTimeView as the current view; invoicing runs on that one.
		BillTimeView reopened = (BillTimeView) application.getCurrentView();
		Document login = new Document( application, "User" );
		login.setValue( "Login", new Value( "bt.biller" ) );
		// Invoicing runs as the User with Login "bt.biller". The task cannot throw checked
		// exceptions, so they are rethrown unchecked.
		new Application( application, new User( login ) ).handle( () -> {
			try {
				reopened.actionPerformed( new java.awt.event.ActionEvent( reopened, 0, "Invoice" ) );
			} catch( Exception ex ) {
				throw new IllegalStateException( ex );
			}
		} );
		assertTrue( application.getCurrentView() instanceof BillTimeInvoiceListView );
		// The invoice is reached through the first time bit, which billing links to it.
		DocumentLink invoice = application.getDocument( first.createDocumentLink() ).documentLinkValue( "InvoiceHeader" );
		assertEquals( confirmation.createDocumentLink(), application.getDocument( invoice ).documentLinkValue( "ConfirmationHeader" ) );
		Query query = Query.create( false, "InvoiceLine" );
		query.add( "Invoice", "=", new Value( invoice ) );
		Document invoiceLine = application.performQuery( query ).getDocument( 0 );
		// The invoice line carries the edited 6 hours, not the 3 recorded.
		assertEquals( 6.0, invoiceLine.doubleValue( "Hours" ), 0.001 );
	}

	/** The times of a job without a confirmation line come as one line too, without one. */
	@Test
	void theTimesOfAJobWithoutConfirmationMakeOneLine() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		Document employee = saved( application, "Employee", "Login", new Value( "bt.plain" ), "Employee", new Value( "bt.plain" ), "Name", new Value( "Plain" ) );
		Document job = saved( application, "Job", "Project", project, "Employee", employee );
		saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime( 2001, 3, 10 ) ), "AssessableTime", new Value( 2.0 ), "Time", new Value( 2.0 ) );
		saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime( 2001, 3, 12 ) ), "AssessableTime", new Value( 1.0 ), "Time", new Value( 1.0 ) );

		Document line = line( open( application, employee ) );
		assertEquals( 3.0, line.doubleValue( "AssessableTime" ), 0.001 );
		assertTrue( line.getValue( "ConfirmationLine" ).isNull() );
	}

	/**
	 * Times go first to a confirmation line whose grouping position has room for them after the
	 * hours already given to it; a billed confirmation's line is not offered.
	 */
	@Test
	void confirmationLinesWithRoomComeFirst() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		Document job = saved( application, "Job", "Project", project );
		Document open = saved( application, "ConfirmationHeader", "Project", project, "ConfirmationStatus", new Value( "Signed" ) );
		Document billed = saved( application, "ConfirmationHeader", "Project", project, "ConfirmationStatus", new Value( "Billed" ) );
		Document grouping = saved( application, "ConfirmationGroupingPosition", "AvailableEffort", new Value( 5.0 ) );
		Document small = saved( application, "ConfirmationLine", "Confirmation", open, "Source", job, "Position", new Value( "1" ),
			"ConfirmationGroupingPosition", grouping );
		Document free = saved( application, "ConfirmationLine", "Confirmation", open, "Source", job, "Position", new Value( "2" ) );
		saved( application, "ConfirmationLine", "Confirmation", billed, "Source", job, "Position", new Value( "0" ) );
		java.util.Map<Value, Double> given = new java.util.HashMap<>();
		// 4 of the grouping position's 5 hours are already given, leaving 1, less than the 2.0
		// asked for below.
		given.put( new Value( grouping.createDocumentLink() ), 4.0 );

		ValueList lines = BillTimeUtils.findConfLines( application, job, new DateTime(), 2.0, given, "Automatic" );

		// The billed confirmation's line is not offered. "small" still is, after "free", which has
		// no grouping position.
		assertEquals( 2, lines.size() );
		assertEquals( free.createDocumentLink(), lines.get( 0 ).documentLinkValue() );
		assertEquals( small.createDocumentLink(), lines.get( 1 ).documentLinkValue() );
	}
}
