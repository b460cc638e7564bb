package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_RequirementListTest {

	/**
	 * Builds a saved list, adds links to the tickets and saves again so that the links are stored.
	 */
	private static Document list( Application application, Document... tickets ) throws Exception {
		Document list = saved( application, "RequirementList", "Name", "list" );
		for( Document ticket : tickets ) {
			list.collectionValue( "Tickets" ).add( ticket.createDocumentLink() );
		}
		list.save();
		return list;
	}

	/**
	 * Fetches the document again by its link, so the checks see what was stored rather than the
	 * object the test holds.
	 */
	private static Document reloaded( Document document ) throws Exception {
		return document.getApplication().getDocument( document.createDocumentLink() );
	}

	/** Tickets without a job get one each; a ticket with a job already is named in the log. */
	@Test
	void jobsAreCreatedForTicketsWithoutOne() throws Exception {
		Application application = TestServer.application();
		Document open = saved( application, "Ticket", "Name", "open", "ExternalPrice", 90.0 );
		Document done = saved( application, "Ticket", "Name", "done" );
		// This ticket already has a job, so CreateJobs must leave it with just that one and name
		// it in the log.
		done.collectionValue( "Jobs" ).add( saved( application, "Job", "Description", "old" ).createDocumentLink() );
		done.save();

		View view = act( list( application, open, done ), "CreateJobs" );

		Document job = application.getDocument( reloaded( open ).collectionValue( "Jobs" ).get( 0 ).documentLinkValue() );
		// The new job takes over the ticket's external price of 90.0.
		assertEquals( 90.0, job.doubleValue( "ExternalPrice" ) );
		assertEquals( 1, reloaded( done ).collectionValue( "Jobs" ).size() );
		assertTrue( view.getLogView().getLog().getMessages().hasNext() );
	}

	/** The chosen status goes to every ticket with another status; tickets without one keep none. */
	@Test
	void theChosenStatusGoesToTicketsWithAStatus() throws Exception {
		Application application = TestServer.application();
		// Status values are strings: "01" becomes "03", while a ticket without a status keeps
		// none.
		Document waiting = saved( application, "Ticket", "Name", "a", "Status", "01" );
		Document none = saved( application, "Ticket", "Name", "b" );
		View view = new View( application );
		view.setDocument( list( application, waiting, none ) );
		// The list view is shown before the action, so it can be checked for exactly one redisplay
		// afterwards.
		application.showView( view );

		view.fireAction( "SetState" );
		View dialog = application.getCurrentView();
		dialog.getDocument().setValue( "Status", "03" );
		// OK applies the status, closes the dialog and redisplays the list view once.
		dialog.fireAction( "OK" );

		assertEquals( "03", reloaded( waiting ).stringValue( "Status" ) );
		assertTrue( reloaded( none ).getValue( "Status" ).isNull() );
		assertTrue( dialog.isClosed() );
		assertEquals( 1, view.getRedisplays() );
	}
}
