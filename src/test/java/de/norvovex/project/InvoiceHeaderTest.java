/*
 * Tests the static helpers of InvoiceHeader on invoices built in the datastore: grouping lines
 * into positions per project, reading the lines, the date frame, the split percentage, the budget
 * an invoice may bill, the closing invoice and the receipts offered for billing. Each test builds
 * its own project, invoice and lines and checks the helper's answer against numbers derived from
 * them. Several invoices are changed in memory without a later save before the helper is asked.
 */
package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.TestServer;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class InvoiceHeaderTest {

	/**
	 * Creates and saves a line with the given amount and an optional Source link and appends its
	 * link to the invoice's InvoiceLines; saving the invoice is left to the caller, which does it
	 * once after all lines.
	 */
	static Document line( Application application, Document invoice, Document source, double amount ) throws Exception {
		Document line = application.createDocument( "InvoiceLine" );
		line.setValue( "Description", new Value( "line " + amount ) );
		line.setValue( "AmountExternal", new Value( amount ) );
		if( source != null ) {
			line.setValue( "Source", new Value( source.createDocumentLink() ) );
		}
		TestServer.save( line );
		invoice.collectionValue( "InvoiceLines" ).add( line.createDocumentLink() );
		return line;
	}

	/**
	 * Lines whose source belongs to a project are summed per project, each a position even with the same description; a line
	 * without source is a group of its own.
	 */
	@Test
	void positionsAreGroupedByProject() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "Description", new Value( "Bridge" ) );
		TestServer.save( project );
		Document job = saved( application, "Job", "Project", project );
		Document invoice = application.createDocument( "InvoiceHeader" );
		line( application, invoice, job, 100 );
		line( application, invoice, job, 50 );
		line( application, invoice, job, 50 );
		Document single = line( application, invoice, null, 30 );
		TestServer.save( invoice );

		// The answer holds maps keyed alike: descriptions in the first, summed amounts as Value in
		// the second and a map of positions in the third.
		TreeMap[] groups = InvoiceHeader.groupPositionByProjects( invoice, application );

		assertEquals( 2, groups[0].size() );
		// A project's key joins its Project field and the string of a link to it, with one space
		// between.
		String projectKey = project.stringValue( "Project" ) + " " + new Value( new DocumentLink( project ) ).stringValue();
		assertEquals( "Bridge", groups[0].get( projectKey ) );
		assertEquals( 200.0, ( (Value) groups[1].get( projectKey ) ).doubleValue(), 1e-9 );
		assertEquals( 3, ( (Map) groups[2].get( projectKey ) ).size() );
		// The line without Source is keyed by the string of its own link and keeps its 30.
		assertEquals( 30.0, ( (Value) groups[1].get( new Value( new DocumentLink( single ) ).stringValue() ) ).doubleValue(), 1e-9 );
	}

	/** The lines are read in their order; a line that can't be loaded is left out. */
	@Test
	void linesLeaveOutWhatCantBeLoaded() throws Exception {
		Application application = TestServer.application();
		Document invoice = application.createDocument( "InvoiceHeader" );
		Document first = line( application, invoice, null, 1 );
		// A link to an InvoiceLine that was never stored sits between the two real lines.
		invoice.collectionValue( "InvoiceLines" ).add( new DocumentLink( "InvoiceLine", "gone" ) );
		Document last = line( application, invoice, null, 2 );
		TestServer.save( invoice );

		// Only the two stored lines come back, in the order they were added.
		assertEquals( java.util.List.of( first.getId(), last.getId() ),
			new InvoiceHeader( invoice ).getLines().getDocuments().stream().map( Document::getId ).toList() );
	}

	/** The invoice's period ends with the later of its end and its billing limit, at the last moment of that day. */
	@Test
	void dateFrameEndsWithTheLaterLimit() throws Exception {
		Application application = TestServer.application();
		Document invoice = application.createDocument( "InvoiceHeader" );
		invoice.setValue( "DateBegin", new Value( new DateTime( 2026, 1, 1 ) ) );
		invoice.setValue( "DateEnd", new Value( new DateTime( 2026, 1, 31 ) ) );
		// The billing limit lies after DateEnd, so it decides where the frame ends.
		invoice.setValue( "BillingLimitingDate", new Value( new DateTime( 2026, 2, 15 ) ) );

		DateTime[] frame = InvoiceHeader.getInvoiceDateFrame( invoice );

		assertEquals( new DateTime( 2026, 1, 1 ), frame[0] );
		// The frame ends one millisecond before the start of the day after the limit, which is the
		// last moment of the limit's day.
		assertEquals( new DateTime( 2026, 2, 16 ).getTime().getTime() - 1, frame[1].getTime().getTime() );
	}

	/** A split invoice bills its percentage, or the share its recipient has in the project. */
	@Test
	void splitPercentageOfTheRecipient() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", null, null );
		Document customer = saved( application, "Customer", null, null );
		Document invoice = application.createDocument( "InvoiceHeader" );
		invoice.setValue( "Percent", new Value( 70.0 ) );
		// Without project and recipient the invoice's Percent of 70 is answered as the fraction
		// 0.7.
		assertEquals( 0.7, InvoiceHeader.getInvoiceSplitPercentage( invoice ), 1e-9 );

		Document recipient = saved( application, "InvoiceRecipient", "Project", project );
		recipient.setValue( "Customer", new Value( customer.createDocumentLink() ) );
		recipient.setValue( "Percentage", new Value( 40.0 ) );
		TestServer.save( recipient );
		invoice.setValue( "Project", new Value( project.createDocumentLink() ) );
		invoice.setValue( "Customer", new Value( customer.createDocumentLink() ) );
		// Once project and customer match a recipient, the recipient's Percentage of 40 wins over
		// the invoice's own 70.
		assertEquals( 0.4, InvoiceHeader.getInvoiceSplitPercentage( invoice ), 1e-9 );
	}

	/** The budget an invoice may bill is its offer's amount, else its project's budget, else the project's external budget. */
	@Test
	void projectBudgetOfOfferOrProject() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "ProjectBudget", new Value( 3000.0 ) );
		TestServer.save( project );
		Document invoice = saved( application, "InvoiceHeader", "Project", project );
		// No offer is set, so the project's ProjectBudget of 3000 is used.
		assertEquals( 3000, InvoiceHeader.getProjectBudget( invoice ), 1e-9 );

		// A link to an offer that was never stored falls back to the project budget as well.
		invoice.setValue( "Offer", new Value( new DocumentLink( "OfferHeader", "gone" ) ) );
		assertEquals( 3000, InvoiceHeader.getProjectBudget( invoice ), 1e-9 );

		Document offer = application.createDocument( "OfferHeader" );
		offer.setValue( "Amount", new Value( 5000.0 ) );
		// stored behind the offer's listener, which would sum the Amount from its lines
		offer.saveQuietly();
		invoice.setValue( "Offer", new Value( offer.createDocumentLink() ) );
		// A stored offer's Amount of 5000 takes precedence over the project budget.
		assertEquals( 5000, InvoiceHeader.getProjectBudget( invoice ), 1e-9 );
	}

	/** A closing invoice bills what is left of the budget after the project's other billed invoices. */
	@Test
	void closingIsTheRestOfTheBudget() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "ProjectBudget", new Value( 10000.0 ) );
		TestServer.save( project );
		// Each billed invoice gets status BILLED and its own Invoice number.
		for( double amount : new double[] { 3000, 2500 } ) {
			Document billed = saved( application, "InvoiceHeader", "Project", project );
			billed.setValue( "InvoiceStatus", new Value( InvoiceStatus.BILLED.toString() ) );
			billed.setValue( "InvoiceAmount", new Value( amount ) );
			billed.setValue( "Invoice", new Value( "R-" + amount ) );
			TestServer.save( billed );
		}
		Document closing = saved( application, "InvoiceHeader", "Project", project );
		closing.setValue( "Invoice", new Value( "R-closing" ) );

		// Worked: 10000 minus 3000 and 2500 leaves 4500.
		assertEquals( 4500, InvoiceHeader.calculateClosing( closing ), 1e-9 );

		// Called twice with the budget raised in between; the query below finds only one line,
		// holding the amount of the second call.
		InvoiceHeader.createClosing( closing );
		project.setValue( "ProjectBudget", new Value( 12000.0 ) );
		TestServer.save( project );
		InvoiceHeader.createClosing( closing );
		Query query = Query.create( false, "InvoiceLine" );
		query.add( Query.exp( "Invoice", "=", new Value( closing.createDocumentLink() ) ) );
		CollectionDocument lines = application.performQuery( query );
		assertEquals( 1, lines.getDocumentCount() );
		// Worked: 12000 minus the 5500 already billed gives 6500.
		assertEquals( 6500, lines.getDocument( 0 ).doubleValue( "AmountExternal" ), 1e-9 );
		assertEquals( project.createDocumentLink(), lines.getDocument( 0 ).documentLinkValue( "Source" ) );
	}

	/** The receipts offered to an invoice are those of its project in its period that are to be billed and not cashed up. */
	@Test
	void invoiceableReceiptsOfThePeriod() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document invoice = saved( application, "InvoiceHeader", "Project", project );
		invoice.setValue( "DateBegin", new Value( new DateTime( 2026, 3, 1 ) ) );
		invoice.setValue( "DateEnd", new Value( new DateTime( 2026, 3, 31 ) ) );
		// Of the three receipts only this one lies in the invoice's period and is not cashed up;
		// the second lies after DateEnd and the third is marked CashUp.
		Document offered = receipt( application, project, new DateTime( 2026, 3, 10 ) );
		receipt( application, project, new DateTime( 2026, 4, 10 ) );
		Document cashedUp = receipt( application, project, new DateTime( 2026, 3, 12 ) );
		cashedUp.setValue( "CashUp", new Value( true ) );
		TestServer.save( cashedUp );

		CollectionDocument receipts = InvoiceHeader.showInvoiceableReceipts( invoice );
		assertEquals( 1, receipts.getDocumentCount() );
		assertEquals( offered.createDocumentLink(), receipts.getDocumentLink( 0 ) );
	}

	/**
	 * Stores a receipt of the project on the given date, to be billed completely and not cashed
	 * up; the byte in InvoiceHeader is stored as given.
	 */
	private static Document receipt( Application application, Document project, DateTime date ) throws Exception {
		Document receipt = saved( application, "Receipt", "Project", project );
		receipt.setValue( "Date", new Value( date ) );
		receipt.setValue( "CashUp", new Value( false ) );
		receipt.setValue( "ToBeBilled", new Value( true ) );
		receipt.setValue( "ReceiptBillingType", new Value( "complete" ) );
		receipt.setValue( "InvoiceHeader", new Value( (byte) 8 ) );
		TestServer.save( receipt );
		return receipt;
	}
}
