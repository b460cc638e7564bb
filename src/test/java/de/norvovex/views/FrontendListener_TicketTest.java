package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Actions run on the ticket in memory, and their results are checked on the copy read back from
 * the application.
 */
class FrontendListener_TicketTest {

	/** A job is created for an approved ticket and joins its jobs; a ticket not approved yet gets none. */
	@Test
	void jobsOnlyForApprovedTickets() throws Exception {
		Application application = TestServer.application();
		Document ticket = saved( application, "Ticket", "Name", "Export fails", "Status", "07" );
		// An empty Jobs list is stored first, so the count after each action is the number of jobs
		// that action added.
		ticket.setValue( "Jobs", new Value( new ValueList() ) );
		TestServer.save( ticket );

		// With status "07", CreateJob shows one dialog and adds nothing to Jobs.
		assertEquals( 1, act( ticket, "CreateJob" ).getDialogs().size() );
		assertEquals( 0, ticket.collectionValue( "Jobs" ).size() );

		// The new status is set only on the ticket in memory that the action runs on. It is not
		// saved before the action.
		ticket.setValue( "Status", new Value( "02" ) );
		act( ticket, "CreateJob" );
		// The ticket is read back so the check sees the Jobs list the action stored, not the list
		// in memory.
		Document stored = application.getDocument( ticket.createDocumentLink() );
		assertEquals( 1, stored.collectionValue( "Jobs" ).size() );
		assertEquals( "Job", stored.collectionValue( "Jobs" ).get( 0 ).documentLinkValue().getType() );
	}

	/** A ticket ready for invoicing gets an invoice of its price; once invoiced it gets no second. */
	@Test
	void anInvoiceOfTheTicketsPrice() throws Exception {
		Application application = TestServer.application();
		Document ticket = saved( application, "Ticket", "Name", "Setup", "Status", "Ready for invoicing", "ExternalPrice", 120.0,
			"InvoiceHeader", new Value( (byte) 8 ) );

		act( ticket, "CreateInvoice" );
		// The invoice is found through the InvoiceHeader link that the action wrote on the stored
		// ticket.
		Document invoice = application.getDocument( TestServer.reloaded( application, ticket ).documentLinkValue( "InvoiceHeader" ) );
		// Only the first line is checked. Its amount must be the whole price of 120.0.
		assertEquals( 120.0, TestServer.linking( application, "InvoiceLine", "Invoice", invoice ).get( 0 ).doubleValue( "AmountExternal" ) );
		assertEquals( 120.0, TestServer.reloaded( application, invoice ).doubleValue( "InvoiceAmount" ) );
		// The ticket now links an invoice, so a second run shows one dialog instead of a second
		// invoice.
		assertEquals( 1, act( ticket, "CreateInvoice" ).getDialogs().size() );
	}

	/** Escalating a ticket raises its escalation level a step and stamps the time. */
	@Test
	void escalationRaisesTheLevel() throws Exception {
		Application application = TestServer.application();
		Document ticket = saved( application, "Ticket", "Name", "Slow search" );

		// No level is set beforehand, and each call adds one step, so two calls give level 2.
		act( ticket, "StartEscalation" );
		act( ticket, "StartEscalation" );

		Document stored = application.getDocument( ticket.createDocumentLink() );
		assertEquals( 2, stored.intValue( "EscalationLevel" ) );
		assertEquals( false, stored.getValue( "EscalationDate" ).isNull() );
	}

	/** Changing the state asks for the new state and a comment; confirmed, the comment is stored on the ticket and the ticket takes the state. */
	@Test
	void stateChangesWithAComment() throws Exception {
		Application application = TestServer.application();
		ValueList states = application.getCollectionManager().getCollection( "ProductManagement_Ticket_State" );
		// The state list is emptied first, so the dialog offers only "02" and "03".
		states.clear();
		states.add( new Value( "02" ) );
		states.add( new Value( "03" ) );
		Document ticket = saved( application, "Ticket", "Name", "Wrong total", "Status", "02" );

		act( ticket, "SetState" );
		View dialog = application.getCurrentView();
		assertEquals( 2, application.getCollectionManager().getCollection( "ProductManagement_Ticket_State_Comment" ).size() );
		dialog.getDocument().setValue( "Type", new Value( "03" ) );
		dialog.getDocument().setValue( "Text", new Value( "Reproduced" ) );
		dialog.fireAction( "SetState" );

		assertEquals( "03", application.getDocument( ticket.createDocumentLink() ).stringValue( "Status" ) );
		// This selects the comments linked to this ticket. getDocument(0) expects the dialog to
		// have stored at least one.
		Query query = Query.create( false, "Comment" );
		query.add( Query.exp( "Document", "=", new Value( ticket.createDocumentLink() ) ) );
		Document comment = application.performQuery( query ).getDocument( 0 );
		assertEquals( "Reproduced", comment.stringValue( "Text" ) );
		assertEquals( "03", comment.stringValue( "Type" ) );
	}
}
