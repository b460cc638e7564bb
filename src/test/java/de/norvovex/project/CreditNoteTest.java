package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.CreditNoteStatus;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class CreditNoteTest {

	/** The credit note takes its project's groups through the invoice, and its lines adopt them. */
	@Test
	void linesAdoptTheRightsOfTheirCreditNote() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document invoice = saved( application, "InvoiceHeader", "Project", project );
		// The credit note names only its invoice; its project is the invoice's "Project".
		Document creditNote = saved( application, "CreditNote", "Invoice", invoice );
		Document first = saved( application, "CreditNoteLine", "CreditNote", creditNote );
		Document second = saved( application, "CreditNoteLine", "CreditNote", creditNote );
		// Reverse order, as in the confirmation test, so that the first line returned is the
		// second one created.
		creditNote.collectionValue( "CreditNoteLines" ).add( new Value( second.createDocumentLink() ) );
		creditNote.collectionValue( "CreditNoteLines" ).add( new Value( first.createDocumentLink() ) );
		application.getDefaultDatastore().store( creditNote );

		new CreditNote( creditNote ).createRights( true );
		CollectionDocument lines = new CreditNote( application.getDocument( creditNote.createDocumentLink() ) ).getLines();
		assertEquals( second.getId(), lines.getDocument( 0 ).getId() );
		new CreditNoteLine( lines.getDocument( 0 ) ).adoptHeaderRights( true );

		Integer[] groups = application.getComponentOfType( de.norvovex.projectile.Projectile.class ).getAccessIDs( project );
		Document stored = application.getDocument( second.createDocumentLink() );
		assertEquals( groups[0], stored.getAccessRights().getRelatives() );
		// The first access ID becomes "Relatives" and the second becomes "Friends".
		assertEquals( groups[1], stored.getAccessRights().getFriends() );
		// saving the credit note with its rights (createRights( true )) passed them on to every line
		assertEquals( groups[0], application.getDocument( first.createDocumentLink() ).getAccessRights().getRelatives() );
		// The line's project is reached through its credit note and that note's invoice.
		assertEquals( project.getId(), new CreditNoteLine( first ).getProject().getDocument().getId() );
	}

	/** The invoice's first payment is recomputed from the total less the credit, with cash discount. */
	@Test
	void alterPaymentRecomputesTheFirstPayment() throws Exception {
		Application application = TestServer.application();
		Document payment = application.createDocument( "Payment" );
		payment.setValue( "CashDiscount", new Value( 2.0 ) );
		payment.setValue( "Receipt", new Value( 900.0 ) );
		TestServer.save( payment );
		Document invoice = application.createDocument( "InvoiceHeader" );
		invoice.setValue( "Project", new Value( saved( application, "Project", "ParentProject", TestServer.topProject( application ) ).createDocumentLink() ) );
		invoice.setValue( "InvoiceTotal", new Value( 1000.0 ) );
		// This is the invoice's first and only payment, the one alterPayment recomputes.
		invoice.collectionValue( "Payments" ).add( new Value( payment.createDocumentLink() ) );
		TestServer.save( invoice );
		Document creditNote = application.createDocument( "CreditNote" );
		creditNote.setValue( "Invoice", new Value( invoice.createDocumentLink() ) );
		creditNote.setValue( "Amount", new Value( 100.0 ) );
		TestServer.save( creditNote );
		// The invoice is saved again once it lists the credit note, which needed the invoice's
		// link before it could be saved.
		invoice.collectionValue( "CreditNotes" ).add( new Value( creditNote.createDocumentLink() ) );
		TestServer.save( invoice );

		CreditNote.alterPayment( creditNote );
		Document stored = application.getDocument( payment.createDocumentLink() );
		// 1000 total less the credit of 100 gives 900.
		assertEquals( 900.0, stored.doubleValue( "InvoiceTotals" ), 1e-9 );
		// Less 2% cash discount: 900 × 0.98 = 882.
		assertEquals( 882.0, stored.doubleValue( "Sum" ), 1e-9 );
		// The sum less the receipt: 882 − 900 = −18.
		assertEquals( -18.0, stored.doubleValue( "Difference" ), 1e-9 );

		// Not saved; alterPayment must read the status from the document passed in.
		creditNote.setValue( "CreditNoteStatus", new Value( CreditNoteStatus.CANCELLED.toString() ) );
		CreditNote.alterPayment( creditNote );
		// A cancelled credit note is left out: 1000 × 0.98 = 980.
		assertEquals( 980.0, application.getDocument( payment.createDocumentLink() ).doubleValue( "Sum" ), 1e-9 );
	}
}
