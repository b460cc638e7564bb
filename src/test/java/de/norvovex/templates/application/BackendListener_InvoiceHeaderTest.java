package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_InvoiceHeaderTest {

	/**
	 * Each call stores a new 19 % tax and the lines quietly; the invoice itself is left unsaved.
	 */
	private static Document invoice( Application application, Document project, double... amounts ) throws Exception {
		Document tax = new Document( application, "ValueAddedTax" );
		tax.setValue( "TaxAmount", new Value( 19.0 ) );
		tax.saveQuietly();
		Document invoice = application.createDocument( "InvoiceHeader" );
		invoice.setValue( "Project", project.createDocumentLink() );
		invoice.setValue( "ValueAddedTax", tax.createDocumentLink() );
		invoice.setValue( "InvoiceDate", new DateTime( "15.3.2026", true ) );
		for( double amount : amounts ) {
			Document line = new Document( application, "InvoiceLine" );
			line.setValue( "AmountExternal", new Value( amount ) );
			line.saveQuietly();
			invoice.collectionValue( "InvoiceLines" ).add( line.createDocumentLink() );
		}
		return invoice;
	}

	/** A new invoice starts as expense invoice not billed; saved, it sums its lines to net amount and total with tax. */
	@Test
	void invoiceSumsItsLines() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application, TestServer.topProject( application ), 100.0, 50.0 );
		// A new invoice starts as Expense, with the status of no invoice.
		assertEquals( "Expense", invoice.stringValue( "BillingPeriod" ) );
		assertEquals( InvoiceStatus.NO_INVOICE.toString(), invoice.stringValue( "InvoiceStatus" ) );
		invoice.save();
		Document stored = application.load( invoice.createDocumentLink() );
		assertEquals( 150.0, stored.doubleValue( "InvoiceAmount" ), 1e-9 );
		// 150 × 1.19 = 178.5.
		assertEquals( 178.5, stored.doubleValue( "InvoiceTotal" ), 1e-9 );
	}

	/** An invoice ending before it begins is not saved. */
	@Test
	void datesInWrongOrderAreRefused() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application, TestServer.topProject( application ), 10.0 );
		invoice.setValue( "DateBegin", new DateTime( "10.3.2026", true ) );
		invoice.setValue( "DateEnd", new DateTime( "1.3.2026", true ) );
		// The end of 1.3 comes before the begin of 10.3.
		assertThrows( DatastoreException.class, invoice::save );
		assertTrue( invoice.getValidity().hasValidity( "DateEnd" ) );
	}

	/** Invoices of a budget limit's period passing its external amount are warned of, the invoice saved still. */
	@Test
	void periodLimitPassedIsWarnedOf() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		project.setValue( "Budget", new Value( 1000.0 ) );
		project.saveQuietly();
		Document limit = new Document( application, "BudgetLimit" );
		limit.setValue( "Project", project.createDocumentLink() );
		limit.setValue( "DateBegin", new DateTime( "1.3.2026", true ) );
		limit.setValue( "DateEnd", new DateTime( "31.3.2026", true ) );
		// March allows 100 of external job costs.
		limit.setValue( "ExternalJobCosts", new Value( 100.0 ) );
		limit.saveQuietly();
		// Invoice date 15.3 falls inside the limit's March period.
		Document first = invoice( application, project, 60.0 );
		first.save();
		// 60 alone stays within the 100.
		assertTrue( first.getValidity() == null || !first.getValidity().hasValidity( "InvoiceAmount" ) );
		Document second = invoice( application, project, 50.0 );
		second.save();
		// 60 + 50 = 110 passes the 100; the save does not throw and only marks InvoiceAmount.
		assertTrue( second.getValidity().hasValidity( "InvoiceAmount" ) );
	}

	/** With rounding compensation, the last line of hours at a unit price takes what the rounding of each line lost. */
	@Test
	void roundingDifferencesAreCompensated() throws Exception {
		Application application = TestServer.application();
		Document settings = application.getComponentOfType( Projectile.class ).getDefault().getDocument();
		settings.setValue( "CompensateForRoundingDifferences", new Value( true ) );
		try {
			// Each line is 1 hour at 33.333, so each line rounds to 33.33 and together they make
			// 99.99. The exact total 99.999 rounds to 100.00, so the last line takes the lost 0.01
			// and becomes 33.34.
			Document invoice = invoice( application, TestServer.topProject( application ), 33.33, 33.33, 33.33 );
			for( Value line : invoice.collectionValue( "InvoiceLines" ) ) {
				Document lineDocument = application.load( line.documentLinkValue() );
				lineDocument.setValue( "Hours", new Value( 1.0 ) );
				lineDocument.setValue( "UnitPrice", new Value( 33.333 ) );
				lineDocument.saveQuietly();
			}
			// The amounts are checked after a repeated save.
			invoice.save();
			invoice.save();
			assertEquals( 100.0, application.load( invoice.createDocumentLink() ).doubleValue( "InvoiceAmount" ), 1e-9 );
			assertEquals( 33.34, application.load( invoice.collectionValue( "InvoiceLines" ).get( 2 ).documentLinkValue() )
				.doubleValue( "AmountExternal" ), 1e-9 );
		} finally {
			// Removed in finally so the shared default settings do not keep compensation on for
			// other tests.
			settings.removeValue( "CompensateForRoundingDifferences" );
		}
	}

	/** Saved again, an invoice holds the share of its total its payments received. */
	@Test
	void paidShareFollowsThePayments() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application, TestServer.topProject( application ), 100.0 );
		// Emptied first, so the share checked comes from the saves.
		invoice.setValue( "PercentPayment", new Value() );
		Document payment = new Document( application, "Payment" );
		// The total is 100 × 1.19 = 119, and 59.5 received of it is 50 %.
		payment.setValue( "Receipt", new Value( 59.5 ) );
		payment.saveQuietly();
		invoice.collectionValue( "Payments" ).add( payment.createDocumentLink() );
		invoice.save();
		invoice.save();
		assertEquals( 50.0, application.load( invoice.createDocumentLink() ).doubleValue( "PercentPayment" ), 1e-9 );
	}
}
