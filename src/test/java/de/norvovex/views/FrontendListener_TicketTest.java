package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_TicketTest {

	/** A job is created for an approved ticket and joins its jobs; a ticket not approved yet gets none. */
	@Test
	void jobsOnlyForApprovedTickets() throws Exception {
		Application application = TestServer.application();
		Document ticket = saved( application, "Ticket", "Name", "Export fails", "Status", "07" );
		ticket.setValue( "Jobs", new Value( new ValueList() ) );
		TestServer.save( ticket );

		assertEquals( 1, act( ticket, "CreateJob" ).getDialogs().size() );
		assertEquals( 0, ticket.collectionValue( "Jobs" ).size() );

		ticket.setValue( "Status", new Value( "02" ) );
		act( ticket, "CreateJob" );
		Document stored = application.getDocument( ticket.createDocumentLink() );
		assertEquals( 1, stored.collectionValue( "Jobs" ).size() );
		assertEquals( "Job", stored.collectionValue( "Jobs" ).get( 0 ).documentLinkValue().getType() );
	}

	/** Escalating a ticket raises its escalation level a step and stamps the time. */
	@Test
	void escalationRaisesTheLevel() throws Exception {
		Application application = TestServer.application();
		Document ticket = saved( application, "Ticket", "Name", "Slow search" );

		act( ticket, "StartEscalation" );
		act( ticket, "StartEscalation" );

		Document stored = application.getDocument( ticket.createDocumentLink() );
		assertEquals( 2, stored.intValue( "EscalationLevel" ) );
		assertEquals( false, stored.getValue( "EscalationDate" ).isNull() );
	}
}
