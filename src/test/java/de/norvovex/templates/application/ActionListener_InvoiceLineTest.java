package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Tests of the invoice line listener, run against headers stored behind their own listener.
 */
class ActionListener_InvoiceLineTest {

	/**
	 * Deleting a line of a fixed-price invoice sums the header anew from the lines left, with its
	 * VAT, and the time the line billed counts as unbilled again.
	 */
	@Test
	void deletingALineResumsTheInvoiceAndUnbillsItsTime() throws Exception {
		Application application = TestServer.application();
		Document vat = application.createDocument( "ValueAddedTax" );
		vat.setValue( "TaxAmount", new Value( 19.0 ) );
		TestServer.save( vat );
		Document job = application.createDocument( "Job" );
		TestServer.save( job );
		Document header = application.createDocument( "InvoiceHeader" );
		header.setValue( "InvoiceStatus", new Value( "No Invoice" ) );
		header.setValue( "BillingPeriod", new Value( "Fixed" ) );
		header.setValue( "ValueAddedTax", new Value( vat.createDocumentLink() ) );
		// Stored behind the header's listener, so only the line listener under test sums the
		// header.
		header.saveQuietly();
		// Only the billed line has the job as its source; the kept line has none.
		Document billed = line( application, header, job, 100.0 );
		Document kept = line( application, header, null, 40.0 );
		Document timeBit = application.createDocument( "TimeBit" );
		timeBit.setValue( "Job", new Value( job.createDocumentLink() ) );
		timeBit.setValue( "Date", new Value( new DateTime() ) );
		timeBit.setValue( "InvoiceHeader", new Value( header.createDocumentLink() ) );
		timeBit.setValue( "InvoiceLine", new Value( billed.createDocumentLink() ) );
		TestServer.save( timeBit );
		// The header lists its lines only after they exist, and is stored again behind its
		// listener.
		header.collectionValue( "InvoiceLines" ).add( new Value( billed.createDocumentLink() ) );
		header.collectionValue( "InvoiceLines" ).add( new Value( kept.createDocumentLink() ) );
		header.saveQuietly();

		billed.delete();

		Document stored = application.getDocument( header.createDocumentLink() );
		// Lines of 100 and 40; with the 100 line deleted, the amount is 40 and the total is 40 ×
		// 1.19 = 47.6.
		assertEquals( 40.0, stored.doubleValue( "InvoiceAmount" ), 1e-9 );
		assertEquals( 47.6, stored.doubleValue( "InvoiceTotal" ), 1e-9 );
		// The time bit's link to the header is cleared, which marks its time as unbilled.
		assertTrue( application.getDocument( timeBit.createDocumentLink() ).getValue( "InvoiceHeader" ).isNull() );
	}

	/** A partial line whose percent asks more than its confirmation line has left keeps its percent before. */
	@Test
	void aPercentBeyondTheConfirmationLineIsTurnedBack() throws Exception {
		Application application = TestServer.application();
		// 10000 external with 7000 invoiced leaves 3000, or 30 percent; 40 percent would ask for
		// 4000.
		Document confirmationLine = TestServer.stored( application, "ConfirmationLine", "AmountExternal", 10000.0,
			"InvoiceAmount", 7000.0 );
		Document header = application.createDocument( "InvoiceHeader" );
		header.setValue( "InvoiceStatus", new Value( "No Invoice" ) );
		header.setValue( "BillingPeriod", new Value( "Partial" ) );
		header.setProperty( "BillingPeriod", "CreateInvoiceLinesFromConfirmationLinesSpecifiedByBilling", new Value( true ) );
		header.saveQuietly();
		Document line = application.createDocument( "InvoiceLine" );
		line.setValue( "Invoice", new Value( header.createDocumentLink() ) );
		line.setValue( "ConfirmationLine", new Value( confirmationLine.createDocumentLink() ) );
		line.setValue( "Percent", new Value( 20.0 ) );
		TestServer.save( line );

		application.show( line );
		line.setValue( "Percent", new Value( 40.0 ) );
		TestServer.save( line );

		assertEquals( 20.0, application.getDocument( line.createDocumentLink() ).doubleValue( "Percent" ), 1e-9 );
	}

	/**
	 * A line of one hour at the amount; the job is its source only when one is given.
	 */
	private static Document line( Application application, Document header, Document job, double amount ) throws Exception {
		Document line = application.createDocument( "InvoiceLine" );
		line.setValue( "Invoice", new Value( header.createDocumentLink() ) );
		if( job != null ) {
			line.setValue( "Source", new Value( job.createDocumentLink() ) );
		}
		line.setValue( "AmountExternal", new Value( amount ) );
		line.setValue( "Hours", new Value( 1.0 ) );
		TestServer.save( line );
		return line;
	}
}
