/*
 * Tests the turnover figure drawn from billed invoice lines of a project, on one set of invoices
 * stored once for all tests. The project Mill has a subproject, billed and open invoices, and
 * lines on an account relevant for figures, on one marked not relevant and on none at all, so each
 * test can check which of them count for a month or for the accumulated range.
 */
package de.norvovex.figures.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.FigureTests;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TurnoverAccountTrackedInvoiceProjectTest {

	/**
	 * Shared by all tests and filled once in invoices(); the tests only read them, apart from the
	 * third, which stores a project of its own.
	 */
	static Application application;
	static FiguresManager figures;
	static Document project;

	static Document save( String type, Object... values ) throws Exception {
		return FigureTests.save( application, type, values );
	}

	/**
	 * Saves the header first, then links each line, which the caller has already saved, into
	 * InvoiceLines and saves the header again.
	 */
	static void invoice( Document project, String status, DateTime date, Document... lines ) throws Exception {
		Document invoice = save( "InvoiceHeader", "Project", project, "InvoiceStatus", status, "InvoiceDate", date );
		for( Document line : lines ) {
			invoice.collectionValue( "InvoiceLines" ).add( line.createDocumentLink() );
		}
		TestServer.save( invoice );
	}

	@BeforeAll
	static void invoices() throws Exception {
		application = TestServer.application();
		figures = Server.getServer().getComponentOfType( FiguresManager.class );
		figures.register( new TurnoverAccountTrackedInvoiceProject() );
		Document sales = save( "Account", "Name", "Sales", "NotRelevantForFigures", false );
		Document transit = save( "Account", "Name", "Transit", "NotRelevantForFigures", true );
		project = save( "Project", "Name", "Mill" );
		Document subproject = save( "Project", "Name", "Mill wheel", "ParentProject", project );
		// Of these three lines only the 400 counts: the 60 sits on an account marked
		// NotRelevantForFigures and the 7 has no account.
		invoice( project, "Billed", new DateTime( 2026, 6, 5 ),
			save( "InvoiceLine", "AmountExternal", 400.0, "EarningsAccount", sales ),
			save( "InvoiceLine", "AmountExternal", 60.0, "EarningsAccount", transit ),
			save( "InvoiceLine", "AmountExternal", 7.0 ) );
		invoice( subproject, "Billed", new DateTime( 2026, 7, 2 ), save( "InvoiceLine", "AmountExternal", 100.0, "EarningsAccount", sales ) );
		// An open invoice, whose 900 no test expects to count.
		invoice( project, "Open", new DateTime( 2026, 7, 9 ), save( "InvoiceLine", "AmountExternal", 900.0, "EarningsAccount", sales ) );
	}

	private static double turnover( FigureRange range, int month, boolean flat ) {
		return FigureTests.figure( TurnoverAccountTrackedInvoiceProject.ID, project, range, month, flat ).doubleValue();
	}

	@Test
	void billedLinesOnRelevantAccountsCount() {
		assertEquals( 400.0, turnover( FigureRange.PERIOD, 6, false ) );
		// Month 7 gives 100 only from the subproject's billed invoice; with flat set the
		// subproject is left out and the month gives 0.
		assertEquals( 100.0, turnover( FigureRange.PERIOD, 7, false ) );
		assertEquals( 0.0, turnover( FigureRange.PERIOD, 7, true ) );
	}

	@Test
	void accumulatedStopsAtTheFirstBilledInvoice() {
		// Worked: 400 from the project plus 100 from the subproject make 500; the open 900 stays
		// out.
		assertEquals( 500.0, turnover( FigureRange.ACCUMULATED, 8, false ) );
	}

	@Test
	void aLineWhoseAccountIsGoneLeavesTheLinesAfterItCounted() throws Exception {
		Document gone = save( "Account", "Name", "Gone" );
		Document barn = save( "Project", "Name", "Barn" );
		invoice( barn, "Billed", new DateTime( 2026, 6, 8 ), save( "InvoiceLine", "AmountExternal", 50.0, "EarningsAccount", gone ),
			save( "InvoiceLine", "AmountExternal", 200.0, "EarningsAccount", save( "Account", "Name", "Rent" ) ) );
		// Deleted after the invoice is stored, so the first line points at a missing account; only
		// the Rent line's 200 is expected, and Barn is no subproject of Mill, so the other tests'
		// figures stay as they were.
		application.getDefaultDatastore().delete( gone );
		assertEquals( 200.0, FigureTests.figure( TurnoverAccountTrackedInvoiceProject.ID, barn, FigureRange.PERIOD, 6, false ).doubleValue() );
	}
}
