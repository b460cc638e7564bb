package de.norvovex.projectile;

import static de.norvovex.projectile.TestServer.stored;
import static de.norvovex.projectile.TestServer.links;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;

import java.util.Arrays;
import java.util.Collection;

import org.junit.jupiter.api.Test;

/** The update step on the campaigns' objectives and the contacts' campaign states. */
class AutoUpdateCampaignStepTest {

	/** Where the templates hold campaign states, the objectives are counted and each contact gets its campaign states. */
	@Test
	void countsTheObjectivesAndGivesTheContactsTheirStates() throws Exception {
		Application application = TestServer.application();
		// Both templates carry a ContactCampaignStates list; the step does its work only where the
		// templates hold that field.
		Templates.addFactory( new TemplateFactory( "Campaigns" ) {
			@Override
			public Collection<DocumentTemplate> create() {
				Document campaign = new Document( application, "Campaign" );
				campaign.setValue( "ContactCampaignStates", new ValueList() );
				Document contact = new Document( application, "Contact" );
				contact.setValue( "ContactCampaignStates", new ValueList() );
				return Arrays.asList( new DocumentBasedTemplate( campaign, "Default", false ), new DocumentBasedTemplate( contact, "Default", false ) );
			}
		} );
		// Loaded after the factory is added, so the step sees the Campaign and Contact templates.
		Templates.load();
		Document won = stored( application, "Objective", "State", new Value( "Won" ) );
		Document campaign = stored( application, "Campaign", "Objectives", new Value( links( won ) ) );
		Document contact = stored( application, "Contact", "Campaign", new Value( links( campaign ) ) );
		// The state links the campaign and the contact and is Won. The step should count it toward
		// the objective and list it on the contact.
		Document state = new Document( application, "ContactCampaignState" );
		state.setValue( "Campaign", campaign.createDocumentLink() );
		state.setValue( "Contact", contact.createDocumentLink() );
		state.setValue( "State", "Won" );
		state.saveQuietly();

		assertTrue( TestServer.updateStep( application, 134 ) );

		// One Won state on a campaign with one objective gives an ActualMeasurand of 1.
		assertEquals( 1, application.load( won.createDocumentLink() ).intValue( "ActualMeasurand" ) );
		assertEquals( links( state ), application.load( contact.createDocumentLink() ).collectionValue( "ContactCampaignStates" ) );
	}
}
