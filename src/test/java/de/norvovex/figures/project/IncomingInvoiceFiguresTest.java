package de.norvovex.figures.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.FigureTests;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * All documents are made once before the tests, which only read them.
 */
class IncomingInvoiceFiguresTest {

	static Application application;
	static FiguresManager figures;
	static Document project;

	static Document save( String type, Object... values ) throws Exception {
		return FigureTests.save( application, type, values );
	}

	@BeforeAll
	static void invoices() throws Exception {
		application = TestServer.application();
		figures = Server.getServer().getComponentOfType( FiguresManager.class );
		figures.register( new IncomingInvoiceNetTrackedProject() );
		figures.register( new IncomingInvoiceTrackedProject() );
		project = save( "Project", "Name", "Hall" );
		Document subproject = save( "Project", "Name", "Hall roof", "ParentProject", project );
		// The date and status are on the invoice, so they place its lines in a month; the lines
		// carry neither.
		Document january = save( "ForeignInvoice", "InvoiceStatus", "Billed", "InvoiceDate", new DateTime( 2026, 1, 15 ) );
		// This invoice's line of 1000 never counts, in any range.
		Document cancelled = save( "ForeignInvoice", "InvoiceStatus", "Cancelled", "InvoiceDate", new DateTime( 2026, 1, 20 ) );
		Document march = save( "ForeignInvoice", "InvoiceStatus", "Billed", "InvoiceDate", new DateTime( 2026, 3, 1 ) );
		save( "ForeignInvoiceLine", "Invoice", january, "Project", project, "AmountInternal", 100.0, "AmountExternal", 119.0 );
		save( "ForeignInvoiceLine", "Invoice", january, "Project", subproject, "AmountInternal", 50.0, "AmountExternal", 59.5 );
		save( "ForeignInvoiceLine", "Invoice", cancelled, "Project", project, "AmountInternal", 1000.0, "AmountExternal", 1190.0 );
		save( "ForeignInvoiceLine", "Invoice", march, "Project", project, "AmountInternal", 7.0, "AmountExternal", 8.33 );
	}

	private static double figure( FigureId id, FigureRange range, int month, boolean flat ) {
		return FigureTests.figure( id, project, range, month, flat ).doubleValue();
	}

	@Test
	void incomingInvoicesOfAMonthSumTheLinesOfTheProjectAndItsSubprojects() {
		// Net: 100 of the project + 50 of the subproject = 150; gross: 119 + 59.5 = 178.5.
		assertEquals( 150.0, figure( IncomingInvoiceNetTrackedProject.ID, FigureRange.PERIOD, 1, false ) );
		assertEquals( 178.5, figure( IncomingInvoiceTrackedProject.ID, FigureRange.PERIOD, 1, false ) );
	}

	@Test
	void flatLeavesOutSubprojectsAndCancelledInvoicesNeverCount() {
		// Flat leaves out the subproject's 50, so 100 is left.
		assertEquals( 100.0, figure( IncomingInvoiceNetTrackedProject.ID, FigureRange.PERIOD, 1, true ) );
		// Nothing is dated in month 2.
		assertEquals( 0.0, figure( IncomingInvoiceNetTrackedProject.ID, FigureRange.PERIOD, 2, false ) );
	}

	@Test
	void accumulatedAddsThePeriodsBefore() {
		// Month 3 adds the 7 of March to the 150 of January, 157; up to month 2 it stays 150.
		assertEquals( 157.0, figure( IncomingInvoiceNetTrackedProject.ID, FigureRange.ACCUMULATED, 3, false ) );
		assertEquals( 150.0, figure( IncomingInvoiceNetTrackedProject.ID, FigureRange.ACCUMULATED, 2, false ) );
	}
}
