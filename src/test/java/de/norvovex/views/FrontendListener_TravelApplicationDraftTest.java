package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_TravelApplicationDraftTest {

	/** Only other states are offered; a rejection needs a comment, then it is stored and mailed. */
	@Test
	void aRejectionWithCommentIsStoredAndMailed() throws Exception {
		Application application = TestServer.application();
		// The state collection is replaced by two states. Without the draft's current "Unchecked",
		// only the rejection is left to offer.
		ValueList states = new ValueList( application );
		states.add( "Unchecked" );
		states.add( "Checked but rejected" );
		application.getCollectionManager().setCollection( "TravelApplicationState", states );
		Document employee = saved( application, "Employee", "Employee", "Ann-tad", "Login", "Ann-tad", "Name", "Ann-tad" );
		Document draft = saved( application, "TravelApplicationDraft", "TravelApplicationChecked", "Unchecked", "Employee", employee );

		act( draft, "SetState" );
		View popup = application.getCurrentView();
		// "CheckedNew" is filled by the action with the states other than the draft's current one.
		ValueList offered = application.getCollectionManager().getCollection( "CheckedNew" );
		assertEquals( 1, offered.size() );
		assertEquals( "Checked but rejected", offered.get( 0 ).stringValue() );

		popup.getDocument().setValue( "TravelApplicationChecked", "Checked but rejected" );
		popup.fireAction( "OK" );
		// An OK without a comment shows one dialog, leaves the popup open and keeps the stored
		// state.
		assertEquals( 1, popup.getDialogs().size() );
		assertEquals( "Unchecked", application.getDocument( draft.createDocumentLink() ).stringValue( "TravelApplicationChecked" ) );

		// The same popup is used again. With a comment, the second OK stores the state and sends
		// the mail.
		popup.getDocument().setValue( "Comment", "too far" );
		popup.fireAction( "OK" );
		assertEquals( "Checked but rejected", application.getDocument( draft.createDocumentLink() ).stringValue( "TravelApplicationChecked" ) );
		Query query = Query.create( false, "Mail" );
		query.add( "Mail.Folder", "=", new Value( "OUTBOX" ) );
		CollectionDocument mails = application.performQuery( query );
		// The check expects the mail of this action to come last among the outbox mails.
		Document mail = mails.getDocument( mails.getDocumentCount() - 1 );
		assertEquals( new Value( draft.createDocumentLink() ), mail.collectionValue( "References" ).get( 0 ) );
		assertTrue( mail.stringValue( "Text" ).endsWith( "too far" ) );
	}

	/** The first state of a draft whose check state is still empty is stored. */
	@Test
	void theFirstStateIsStored() throws Exception {
		Application application = TestServer.application();
		Document employee = saved( application, "Employee", "Employee", "Eve-tad", "Login", "Eve-tad", "Name", "Eve-tad" );
		// No TravelApplicationChecked is set, so the draft starts with an empty check state.
		Document draft = saved( application, "TravelApplicationDraft", "Employee", employee );

		act( draft, "SetStateSimple" );
		View popup = application.getCurrentView();
		popup.getDocument().setValue( "TravelApplicationChecked", "Checking" );
		popup.fireAction( "OK" );

		assertEquals( "Checking", TestServer.reloaded( application, draft ).stringValue( "TravelApplicationChecked" ) );
	}

	/** Each travel check state the simple change offers is stored on the draft and mailed. */
	@Test
	void eachSimpleStateIsStoredAndMailed() throws Exception {
		Application application = TestServer.application();
		ValueList states = new ValueList( application );
		// These four states make up the only list the simple change can offer from.
		for( String state : new String[] { "Unchecked", "Checking", "Being checked by finance", "Checked and confirmed" } ) {
			states.add( state );
		}
		application.getCollectionManager().setCollection( "TravelCheckState", states );
		Document employee = saved( application, "Employee", "Employee", "Dee-tad", "Login", "Dee-tad", "Name", "Dee-tad" );
		Document draft = saved( application, "TravelApplicationDraft", "TravelApplicationChecked", "Unchecked", "Employee", employee );
		Query query = Query.create( false, "Mail" );
		// The query is built here but run after the loop. It counts every mail that references
		// this draft.
		query.add( "Mail.References", "contains", new Value( draft.createDocumentLink() ) );

		// Each state differs from the one before it, so each round is a real change, ending back
		// at "Unchecked". Four rounds give four mails.
		for( String state : new String[] { "Checking", "Being checked by finance", "Checked and confirmed", "Unchecked" } ) {
			// The draft is reloaded each round so the action starts from the state stored in the
			// previous round.
			act( TestServer.reloaded( application, draft ), "SetStateSimple" );
			View popup = application.getCurrentView();
			assertTrue( application.getCollectionManager().getCollection( "CheckedNew" ).contains( new Value( state ) ) );
			popup.getDocument().setValue( "TravelApplicationChecked", state );
			popup.fireAction( "OK" );
			assertEquals( state, TestServer.reloaded( application, draft ).stringValue( "TravelApplicationChecked" ) );
		}
		assertEquals( 4, application.performQuery( query ).getDocumentCount() );
	}

	/** The projects offered for the employee are those of the employee's jobs. */
	@Test
	void theEmployeesJobProjectsAreOffered() throws Exception {
		Application application = TestServer.application();
		Document employee = saved( application, "Employee", "Employee", "Bob-tad", "Login", "Bob-tad", "Name", "Bob-tad" );
		Document project = saved( application, "Project", "Name", "p" );
		saved( application, "Job", "Employee", employee, "Project", project );
		// A second employee with a job on project "q". That project must not be offered.
		saved( application, "Job", "Employee", saved( application, "Employee", "Employee", "Cy-tad", "Login", "Cy-tad", "Name", "Cy-tad" ), "Project", saved( application, "Project", "Name", "q" ) );
		Document draft = saved( application, "TravelApplicationDraft", "Employee", employee );

		act( draft, "OnConfirm_Employee" );

		// The action names the offered collection in the draft's Project "Collection" property.
		ValueList offered = application.getCollectionManager().getCollection( draft.getProperty( "Project", "Collection" ).stringValue() );
		assertEquals( 1, offered.size() );
		assertEquals( project.createDocumentLink(), offered.get( 0 ).documentLinkValue() );
	}
}
