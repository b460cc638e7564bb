package de.norvovex.templates.application;

import static de.norvovex.projectile.TestServer.links;
import static de.norvovex.templates.application.BackendListener_DriveTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_CampaignTest {

	/**
	 * The contact campaign states whose Campaign field links to the given campaign, as the
	 * datastore holds them.
	 */
	private static CollectionDocument states( Application application, Document campaign ) {
		return TestServer.linking( application, "ContactCampaignState", "Campaign", campaign );
	}

	/**
	 * Saving a campaign gives each of its contacts a campaign state and drops the states of contacts taken out; the
	 * customers follow the contacts while they can't be entered; after the states changed the objectives are counted.
	 */
	@Test
	void statesFollowTheContactsAndTheObjectivesAreCounted() throws Exception {
		Application application = TestServer.application();
		Document acme = stored( application, "Customer", "Name", "ACME" );
		Document doe = stored( application, "Contact", "ContactName", "Doe", "Customer", acme );
		Document roe = stored( application, "Contact", "ContactName", "Roe", "Customer", acme );
		Document won = stored( application, "Objective", "State", "Won" );
		Document campaign = application.createDocument( "Campaign" );
		campaign.setValue( "CampaignContacts", links( doe, roe ) );
		// Starts empty so the save fills it with one link per state it creates.
		campaign.setValue( "ContactCampaignStates", new ValueList() );
		campaign.setValue( "Objectives", links( won ) );
		// While the customers can't be entered, the save fills them from the contacts; Doe and Roe
		// both belong to ACME, so it appears once.
		campaign.setProperty( "CampaignCustomers", "Enabled", false );
		campaign.save();

		assertEquals( 2, states( application, campaign ).getDocumentCount() );
		assertEquals( 2, campaign.collectionValue( "ContactCampaignStates" ).size() );
		assertEquals( links( acme ), application.load( campaign.createDocumentLink() ).collectionValue( "CampaignCustomers" ) );
		// No state is Won yet, so the objective counts 0.
		assertEquals( 0, application.load( won.createDocumentLink() ).intValue( "ActualMeasurand" ) );

		// Both states become Won here; the recount asserted below follows the campaign save.
		for( Document state : states( application, campaign ) ) {
			state.setValue( "State", "Won" );
			state.saveQuietly();
		}
		// Taking Roe out drops Roe's state; one Won state is left, so the objective counts 1, not
		// 2.
		campaign.setValue( "CampaignContacts", links( doe ) );
		campaign.save();

		CollectionDocument left = states( application, campaign );
		assertEquals( 1, left.getDocumentCount() );
		assertEquals( doe.createDocumentLink(), left.getDocument( 0 ).documentLinkValue( "Contact" ) );
		// The campaign's own list is rewritten to hold only the surviving state.
		assertEquals( links( left.getDocument( 0 ) ), campaign.collectionValue( "ContactCampaignStates" ) );
		assertEquals( 1, application.load( won.createDocumentLink() ).intValue( "ActualMeasurand" ) );
	}

	/** With the contacts enabled and no contact added by hand, an updated campaign takes the contacts of its customers. */
	@Test
	void updatedCampaignTakesTheContactsOfItsCustomers() throws Exception {
		Application application = TestServer.application();
		Document doe = stored( application, "Contact", "ContactName", "Doe" );
		Document roe = stored( application, "Contact", "ContactName", "Roe" );
		Document acme = stored( application, "Customer", "Name", "ACME" );
		acme.setValue( "Contacts", links( doe, roe ) );
		application.getDefaultDatastore().store( acme );
		Document campaign = application.createDocument( "Campaign" );
		campaign.setValue( "CampaignCustomers", links( acme ) );
		campaign.setValue( "CampaignContacts", new ValueList() );
		campaign.setProperty( "CampaignContacts", "Enabled", true );
		// The first save inserts and leaves the contacts empty; only the update below takes the
		// customers' contacts.
		campaign.save();
		assertTrue( campaign.collectionValue( "CampaignContacts" ).isEmpty() );

		campaign.save();

		assertEquals( links( doe, roe ), application.load( campaign.createDocumentLink() ).collectionValue( "CampaignContacts" ) );
		// Datastore actions must be on again after the update.
		assertTrue( application.getDefaultDatastore().actionsActivated() );
	}

	/** The end may not lie before the start; a contact newly linked may not be blocked; in a level, a contact belongs to one campaign. */
	@Test
	void datesBlockedContactsAndTheLevelAreChecked() throws Exception {
		Application application = TestServer.application();
		Document campaign = application.createDocument( "Campaign" );
		campaign.setValue( "CampaignStart", new DateTime( 2026, 6, 1 ) );
		// An end a month before the start is refused and marked on CampaignEnd.
		campaign.setValue( "CampaignEnd", new DateTime( 2026, 5, 1 ) );
		assertThrows( Exception.class, campaign::save );
		assertTrue( campaign.getValidity().getInvalidFields().containsKey( "CampaignEnd" ) );

		// An end equal to the start is accepted.
		campaign.setValue( "CampaignEnd", new DateTime( 2026, 6, 1 ) );
		campaign.save();
		// Newly linking a blocked contact is refused and marked on CampaignContacts.
		campaign.setValue( "CampaignContacts", links( stored( application, "Contact", "ContactName", "Doe", "Blocked", new Value( true ) ) ) );
		assertThrows( Exception.class, campaign::save );
		assertTrue( campaign.getValidity().getInvalidFields().containsKey( "CampaignContacts" ) );

		Document roe = stored( application, "Contact", "ContactName", "Roe" );
		Document sibling = stored( application, "Campaign" );
		sibling.setValue( "CampaignContacts", links( roe ) );
		application.getDefaultDatastore().store( sibling );
		Document parent = stored( application, "Campaign" );
		Document child = application.createDocument( "Campaign" );
		child.setValue( "ParentCampaign", parent.createDocumentLink() );
		child.save();
		// Sibling and child are both sub campaigns of parent, so they form one level, and Roe is
		// already in the sibling.
		parent.setValue( "SubCampaigns", links( sibling, child ) );
		application.getDefaultDatastore().store( parent );
		child.setValue( "CampaignContacts", links( roe ) );
		child.setProperty( "CampaignContacts", "ContactUniqueInHierarchyLevel", true );
		assertThrows( Exception.class, child::save );
		assertTrue( child.getValidity().getInvalidFields().containsKey( "CampaignContacts" ) );
		// Without the per-level flag the same contact may sit in two campaigns of the level.
		child.setProperty( "CampaignContacts", "ContactUniqueInHierarchyLevel", false );
		child.save();
	}

	/** Contacts newly entered bring their customers along; those of the contacts stored before are not added again. */
	@Test
	void newContactsBringTheirCustomers() throws Exception {
		Application application = TestServer.application();
		Document acme = stored( application, "Customer", "Name", "ACME" );
		Document globex = stored( application, "Customer", "Name", "Globex" );
		Document doe = stored( application, "Contact", "ContactName", "Doe", "Customer", acme );
		Document roe = stored( application, "Contact", "ContactName", "Roe", "Customer", globex );
		Document campaign = application.createDocument( "Campaign" );
		campaign.setValue( "CampaignContacts", links( doe ) );
		campaign.setValue( "CampaignCustomers", new ValueList() );
		campaign.save();

		// Doe, stored before, brings nothing; only Roe is new, so only Globex is added and ACME
		// stays out.
		campaign.edit( "CampaignContacts", new Value( links( doe, roe ) ) );

		assertEquals( links( globex ), campaign.collectionValue( "CampaignCustomers" ) );
		assertFalse( campaign.collectionValue( "CampaignCustomers" ).contains( new Value( acme.createDocumentLink() ) ) );
	}
}
