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
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_InvoiceHeaderTest {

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
		assertEquals( "Expense", invoice.stringValue( "BillingPeriod" ) );
		assertEquals( InvoiceStatus.NO_INVOICE.toString(), invoice.stringValue( "InvoiceStatus" ) );
		invoice.save();
		Document stored = application.load( invoice.createDocumentLink() );
		assertEquals( 150.0, stored.doubleValue( "InvoiceAmount" ), 1e-9 );
		assertEquals( 178.5, stored.doubleValue( "InvoiceTotal" ), 1e-9 );
	}

	/** An invoice ending before it begins is not saved. */
	@Test
	void datesInWrongOrderAreRefused() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application, TestServer.topProject( application ), 10.0 );
		invoice.setValue( "DateBegin", new DateTime( "10.3.2026", true ) );
		invoice.setValue( "DateEnd", new DateTime( "1.3.2026", true ) );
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
		limit.setValue( "ExternalJobCosts", new Value( 100.0 ) );
		limit.saveQuietly();
		Document first = invoice( application, project, 60.0 );
		first.save();
		assertTrue( first.getValidity() == null || !first.getValidity().hasValidity( "InvoiceAmount" ) );
		Document second = invoice( application, project, 50.0 );
		second.save();
		assertTrue( second.getValidity().hasValidity( "InvoiceAmount" ) );
	}
}
