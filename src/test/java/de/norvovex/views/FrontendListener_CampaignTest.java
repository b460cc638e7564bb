package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.importing.ImportResult;
import com.infodesire.v20.importing.gui.ImportView;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FrontendListener_CampaignTest {

	/** Closes the dialogs shown, whose documents have no template, so no other test meets them. */
	@AfterEach
	void closeViews() throws Exception {
		// Closes every shown view, not only the ones this test opened.
		for( View view : TestServer.application().getShownViews() ) {
			view.close();
		}
	}

	private static View lastShown( Application application ) {
		List<View> views = application.getShownViews();
		// The newest view is taken to be the last one in the list of shown views.
		return views.get( views.size() - 1 );
	}

	/** An inactive employee with the key as login and name. */
	private static Document employee( Application application, String key ) throws Exception {
		return ViewTests.saved( application, "Employee", "Employee", key, "Login", key, "Name", key, "Active", false );
	}

	private static Document campaign( Application application, Document... contacts ) throws Exception {
		Document campaign = application.createDocument( "Campaign" );
		ValueList list = new ValueList();
		for( Document contact : contacts ) {
			// Each given contact goes into CampaignContacts; with no arguments the campaign has no
			// contacts.
			list.add( contact );
		}
		campaign.setValue( "CampaignContacts", list );
		campaign.setValue( "Description", "Fair" );
		TestServer.save( campaign );
		return campaign;
	}

	@Test
	void createProjectShowsAProjectOfTheCampaign() throws Exception {
		Application application = TestServer.application();
		Document campaign = campaign( application );

		ViewTests.act( campaign, "createProject" );

		Document project = lastShown( application ).getDocument();
		assertEquals( "Fair", project.stringValue( "Description" ) );
		assertEquals( campaign.createDocumentLink(), project.documentLinkValue( "OriginalCampaign" ) );
	}

	@Test
	void importedContactsJoinTheCampaignOnce() throws Exception {
		Application application = TestServer.application();
		Document campaign = campaign( application );
		Document contact = ViewTests.saved( application, "Contact", "Name", "Doe" );
		Document customer = ViewTests.saved( application, "Customer", "Name", "ACME" );

		ViewTests.act( campaign, "callImporter" );
		ImportView importView = (ImportView) lastShown( application );
		// The contact is imported into CampaignContacts and the customer into CampaignCustomers.
		importView.finish( true, List.of( new ImportResult( contact ), new ImportResult( customer ) ) );
		// Importing the same contact again must not add it twice, so each list holds one entry.
		importView.finish( true, List.of( new ImportResult( contact ) ) );

		Document stored = application.load( campaign.createDocumentLink() );
		assertEquals( 1, stored.collectionValue( "CampaignContacts" ).size() );
		assertEquals( 1, stored.collectionValue( "CampaignCustomers" ).size() );
	}

	@Test
	void actionsAreCreatedForEachContactAndSelectedEmployee() throws Exception {
		Application application = TestServer.application();
		Document doe = ViewTests.saved( application, "Contact", "Name", "Doe" );
		Document roe = ViewTests.saved( application, "Contact", "Name", "Roe" );
		Document ann = employee( application, "campaign.ann" );
		Document bob = employee( application, "campaign.bob" );

		ViewTests.act( campaign( application, doe, roe ), "createActionsEmployees" );
		View dialog = lastShown( application );
		dialog.getDocument().collectionValue( "Employees" ).add( ann );
		dialog.getDocument().collectionValue( "Employees" ).add( bob );
		dialog.fireAction( "Select" );
		View actions = lastShown( application );
		actions.fireAction( "OK" );
		// Confirming without a to-do shows one dialog and creates nothing.
		assertEquals( 1, actions.getDialogs().size(), "a to-do is missing" );

		actions.getDocument().setValue( "ToDo", "Call" );
		actions.fireAction( "OK" );

		CollectionDocument created = (CollectionDocument) lastShown( application ).getDocument();
		// 2 contacts × 2 employees = 4 actions. Index 3 is the last one, Roe with Bob, which
		// expects contacts in the outer loop and employees in the inner one.
		assertEquals( 4, created.getDocumentCount() );
		Document action = application.load( created.getDocument( 3 ).createDocumentLink() );
		assertEquals( "Call", action.stringValue( "ToDo" ) );
		assertEquals( roe.createDocumentLink(), action.documentLinkValue( "Contact" ) );
		assertEquals( bob.createDocumentLink(), action.documentLinkValue( "Employee" ) );
	}

	@Test
	void newProjectIsStoredAndMailedToItsManagers() throws Exception {
		Application application = TestServer.application();
		Document manager = employee( application, "campaign.manager" );
		Document campaign = application.createDocument( "Campaign" );
		ValueList managers = new ValueList();
		managers.add( manager );
		campaign.setValue( "ProjectManagers", managers );
		campaign.setValue( "ProjectBegin", new DateTime( 2026, 1, 1 ) );
		campaign.setValue( "ProjectEnd", new DateTime( 2026, 6, 30 ) );
		campaign.setValue( "ProjectName", "Tower" );
		TestServer.save( campaign );
		// The licence allows one top project: the other tests' top projects step aside while the campaign's is made.
		Query tops = Query.create( false, "Project" );
		tops.add( "ParentProject", "=", new Value( (byte) 8 ) );
		CollectionDocument aside = application.performQuery( tops );
		// Datastore actions are off only while the other top projects are deleted, and on again
		// before newProject, whose project is expected to be stored and mailed.
		application.getDefaultDatastore().activateActions( false );
		for( int i = 0; i < aside.getDocumentCount(); i++ ) {
			aside.getDocument( i ).delete();
		}
		application.getDefaultDatastore().activateActions( true );
		try {
			ViewTests.act( campaign, "newProject" );
		} finally {
			// The projects set aside are stored back in finally, even if newProject throws.
			for( int i = 0; i < aside.getDocumentCount(); i++ ) {
				application.getDefaultDatastore().store( aside.getDocument( i ) );
			}
		}

		Document project = lastShown( application ).getDocument();
		assertEquals( "Tower", project.stringValue( "Description" ) );
		assertTrue( project.getId() != null );
		Query query = Query.create( false, "Mail" );
		query.add( "Mail.Folder", "=", new Value( "OUTBOX" ) );
		CollectionDocument mails = application.performQuery( query );
		// The last outbox mail is taken as the one just sent, since other tests may have left
		// mails there.
		Document mail = mails.getDocument( mails.getDocumentCount() - 1 );
		assertEquals( new Value( project.createDocumentLink() ), mail.collectionValue( "References" ).get( 0 ) );
	}

	@Test
	void newProjectWithDatesInWrongOrderShowsTheWarningInstead() throws Exception {
		Application application = TestServer.application();
		Document campaign = ViewTests.saved( application, "Campaign", "ProjectName", "Tower" );
		// The dates are set after saving and are only on this document: the begin date lies after
		// the end date.
		campaign.setValue( "ProjectBegin", new DateTime( 2026, 6, 30 ) );
		campaign.setValue( "ProjectEnd", new DateTime( 2026, 1, 1 ) );
		int shown = application.getShownViews().size();

		View view = ViewTests.act( campaign, "newProject" );

		// Wrong date order gives one warning dialog and no new view.
		assertEquals( 1, view.getDialogs().size() );
		assertEquals( shown, application.getShownViews().size() );
	}

	@Test
	void contactsAddedInTheDialogLinkTheCampaign() throws Exception {
		Application application = TestServer.application();
		Document contact = ViewTests.saved( application, "Contact", "Name", "Doe", "Blocked", false );
		Document campaign = campaign( application );

		ViewTests.act( campaign, "addContact" );
		View dialog = lastShown( application );
		dialog.getDocument().setValue( "Contacts", new ValueList() );
		dialog.getDocument().collectionValue( "Contacts" ).add( contact );
		// On confirming, the contact gets the campaign in its Campaign list and the dialog closes.
		dialog.fireAction( "ManageContactsOK" );

		assertTrue( dialog.isClosed() );
		assertTrue( application.load( contact.createDocumentLink() ).collectionValue( "Campaign" )
			.contains( new Value( campaign.createDocumentLink() ) ) );
		// After confirming, the campaign is no longer in the Campaign_AddContacts collection.
		assertFalse( application.getCollectionManager().getCollection( "Campaign_AddContacts" ).contains( new Value( campaign.createDocumentLink() ) ) );
	}
}
