package de.norvovex.figures.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.BulkKey;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.projectile.EmergencyFlags;
import de.norvovex.figures.FigureTests;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InvoicingTrackedProjectTest {

	static Application application;
	static FiguresManager figures;
	static Document project;

	static Document save( String type, Object... values ) throws Exception {
		return FigureTests.save( application, type, values );
	}

	/**
	 * A null cancel date leaves the invoice standing; lines are linked into it before the second
	 * save.
	 */
	static void invoice( Document project, DateTime billed, DateTime cancelled, String period, Document... lines ) throws Exception {
		Document invoice = save( "InvoiceHeader", "Project", project, "BookingDateBill", billed, "BillingPeriod", period );
		if( cancelled != null ) {
			invoice.setValue( "BookingDateCancel", new Value( cancelled ) );
		}
		for( Document line : lines ) {
			invoice.collectionValue( "InvoiceLines" ).add( line.createDocumentLink() );
		}
		TestServer.save( invoice );
	}

	@BeforeAll
	static void invoices() throws Exception {
		application = TestServer.application();
		figures = Server.getServer().getComponentOfType( FiguresManager.class );
		figures.register( new InvoicingTrackedProject() );
		project = save( "Project", "Name", "Depot" );
		Document subproject = save( "Project", "Name", "Depot gate", "ParentProject", project );
		// Of this invoice only the 200 counts: the 80 line charging a preliminary invoice is left
		// out, as the 230 of April shows.
		invoice( project, new DateTime( 2026, 4, 10 ), null, "Final",
			save( "InvoiceLine", "AmountExternal", 200.0 ),
			save( "InvoiceLine", "AmountExternal", 80.0, "ChargingPreliminaryInvoice", true ) );
		// Billed in April and cancelled in May: +30 in April, −30 in May.
		invoice( subproject, new DateTime( 2026, 4, 12 ), new DateTime( 2026, 5, 3 ), "Final",
			save( "InvoiceLine", "AmountExternal", 30.0 ) );
		// An invoice of period "PreliminaryInvoice" never counts; its 999 is in no total here.
		invoice( project, new DateTime( 2026, 4, 20 ), null, "PreliminaryInvoice",
			save( "InvoiceLine", "AmountExternal", 999.0 ) );
	}

	private static double invoicing( int month, boolean flat ) {
		return FigureTests.figure( InvoicingTrackedProject.ID, project, FigureRange.PERIOD, month, flat ).doubleValue();
	}

	@Test
	void invoicingIsBilledLessCancelledInThePeriod() {
		// April: 200 of the project + 30 of the subproject = 230.
		assertEquals( 230.0, invoicing( 4, false ) );
		assertEquals( -30.0, invoicing( 5, false ) );
		// Flat leaves out the subproject's 30.
		assertEquals( 200.0, invoicing( 4, true ) );
	}

	@Test
	void bulkLoadAndDirectQueriesGiveTheSame() {
		// one request: the bulk run loads the invoices, the figure reads them from the loader
		application.handle( () -> {
			figures.createBulk( "0", List.of( new BulkKey( InvoicingTrackedProject.ID, FigureRange.PERIOD, TimeInterval.MONTHLY, false ) ),
				List.of( new TimePeriod( new DateTime( 2026, 4, 1 ), new DateTime( 2026, 4, 30 ) ) ), List.of( project ) );
			// Asked within the same request as the bulk run, the figure must still give 230.
			assertEquals( 230.0, invoicing( 4, false ) );
		} );
		// With the flag set the same figures are asked for again and must match the values of the
		// bulk run.
		EmergencyFlags.deactivatePeriodicProjectDataLoader = true;
		try {
			assertEquals( 230.0, invoicing( 4, false ) );
			assertEquals( -30.0, invoicing( 5, false ) );
		} finally {
			// The flag is static and shared with other tests, so it is reset even when an
			// assertion fails.
			EmergencyFlags.deactivatePeriodicProjectDataLoader = false;
		}
	}
}
