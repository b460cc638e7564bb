package de.norvovex.tracking.invoice;

import static org.junit.jupiter.api.Assertions.*;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.Calendar;

class InvoiceForecastDialogTest {

	private static Application application() throws Exception {
		return TestServer.application();
	}

	/**
	 * The day is set to 1 before the months are added, so the result is always the first of the
	 * target month, even when today is the 31st.
	 */
	private static DateTime firstOfMonth( int monthsFromNow ) {
		DateTime date = new DateTime();
		date.setMidnight( false );
		date.set( Calendar.DAY_OF_MONTH, 1 );
		date.add( Calendar.MONTH, monthsFromNow );
		return date;
	}

	private static InvoiceForecastDialog open( Application application, Document project ) {
		Document data = new Document( application );
		data.setValue( "Project", project.createDocumentLink() );
		// Start one month back and End two months ahead give four monthly rows: -1, 0, +1 and +2.
		// Row 0 is last month and row 2 is next month.
		data.setValue( "Start", firstOfMonth( -1 ) );
		data.setValue( "End", firstOfMonth( 2 ) );
		return new InvoiceForecastDialog( application, data );
	}

	private static Document row( InvoiceForecastDialog dialog, int index ) throws Exception {
		ValueList rows = dialog.getDocument().collectionValue( "RowsTableGridForecast" );
		return rows.get( index ).documentLinkValue().getDocument();
	}

	/** A forecast entered for a coming month is stored on Save and shown again when the dialog reopens. */
	@Test
	void savedForecastIsStoredAndShownAgain() throws Exception {
		Application application = application();
		Document project = new Document( application, "Project" );
		project.setValue( "TypeCommision", "Aufwand" );
		project.setValue( "Probability", 80d );
		TestServer.save( project );

		InvoiceForecastDialog dialog = open( application, project );
		// Four rows, for the months -1, 0, +1 and +2.
		assertEquals( 4, dialog.getDocument().collectionValue( "RowsTableGridForecast" ).size() );
		// Row 2 is next month, which is why the stored EstimationDate below is firstOfMonth( 1 ).
		row( dialog, 2 ).setValue( "ForecastAmount", 1200d );
		dialog.fireAction( "Save" );

		Query query = Query.create( false, "InvoiceForecast" );
		query.add( "Project", "=", new Value( project.createDocumentLink() ) );
		// Only rows carrying an amount are counted, so exactly one stored forecast is expected.
		query.add( "ForecastAmount", ">", new Value( 0d ) );
		CollectionDocument stored = application.performQuery( query );
		assertEquals( 1, stored.getDocumentCount() );
		assertEquals( firstOfMonth( 1 ), stored.getDocument( 0 ).dateValue( "EstimationDate" ) );

		// A second dialog reads the forecast back from the datastore, not from the first dialog's
		// rows.
		assertEquals( 1200d, row( open( application, project ), 2 ).doubleValue( "ForecastAmount" ) );
	}

	/** A fixed-price project's past month shows its billable travel costs only up to the project's asset. */
	@Test
	void pastMonthIsCappedAtTheCostCeiling() throws Exception {
		Application application = application();
		Document project = new Document( application, "Project" );
		project.setValue( "TypeCommision", "Festpreis" );
		project.setValue( "InitialAssetAmount", 100d );
		TestServer.save( project );
		Document travel = new Document( application, "Travel" );
		travel.setValue( "Project", project.createDocumentLink() );
		DateTime begin = firstOfMonth( -1 );
		// The travel falls on the 10th of last month, inside row 0.
		begin.add( Calendar.DATE, 9 );
		travel.setValue( "TimeBegin", begin );
		travel.setValue( "BillingType", "Flat" );
		travel.setValue( "CateringExpenses", 150d );
		TestServer.save( travel );

		// The 150 of catering expenses is capped at the project's InitialAssetAmount of 100.
		assertEquals( 100d, row( open( application, project ), 0 ).doubleValue( "ForecastAmount" ), 1e-9 );
	}

	/** Closing with a changed forecast not yet saved asks first; confirming closes. */
	@Test
	void unsavedForecastIsAskedForOnClose() throws Exception {
		Application application = application();
		Document project = new Document( application, "Project" );
		project.setValue( "TypeCommision", "Aufwand" );
		TestServer.save( project );
		InvoiceForecastDialog dialog = open( application, project );
		// Row 3 is two months ahead. The change is not saved, so Close has something to ask about.
		row( dialog, 3 ).setValue( "ForecastAmount", 500d );

		dialog.fireAction( "Close" );
		assertFalse( dialog.isClosed() );
		// The single dialog is the close confirmation that ReallyCloseYes answers.
		assertEquals( 1, dialog.getDialogs().size() );
		dialog.fireAction( "ReallyCloseYes" );
		assertTrue( dialog.isClosed() );
	}
}
