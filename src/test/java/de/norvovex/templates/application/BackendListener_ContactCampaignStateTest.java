package de.norvovex.templates.application;

import static de.norvovex.templates.application.BackendListener_DriveTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ContactCampaignStateTest {

	/** A contact's campaign state that changes has the objectives of its campaign counted anew. */
	@Test
	void changedStateCountsTheObjectivesOfTheCampaign() throws Exception {
		Application application = TestServer.application();
		Document won = stored( application, "Objective", "State", "Won" );
		Document campaign = stored( application, "Campaign" );
		ValueList objectives = new ValueList();
		objectives.add( won );
		campaign.setValue( "Objectives", objectives );
		// Stored through the datastore so the campaign holds the objective before the state
		// exists.
		application.getDefaultDatastore().store( campaign );
		Document state = stored( application, "ContactCampaignState", "Campaign", campaign, "State", "Open" );

		state.setValue( "State", new Value( "Won" ) );
		// Open to Won leaves one Won state, so the objective counts 1.
		state.save();

		assertEquals( 1, application.load( won.createDocumentLink() ).intValue( "ActualMeasurand" ) );
	}
}
