package de.norvovex.modules.crm;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class CampaignUtilsTest {

	/**
	 * Each objective counts the states of its own campaign in its own state; a state of another campaign or in
	 * another state doesn't count, and an objective that can't be loaded is passed over.
	 */
	@Test
	void objectivesCountTheCampaignsContactsInTheirState() throws Exception {
		Application application = TestServer.application();
		Document won = stored( application, "Objective", "State", new Value( "Won" ) );
		Document lost = stored( application, "Objective", "State", new Value( "Lost" ) );
		ValueList objectives = new ValueList();
		objectives.add( won );
		// A link that can't be loaded. The objective after it must still be counted.
		objectives.add( new DocumentLink( "Objective", "gone" ) );
		objectives.add( lost );
		Document campaign = stored( application, "Campaign", "Objectives", new Value( objectives ) );
		Document other = stored( application, "Campaign", "Objectives", new Value( new ValueList() ) );
		// Two "Won" and one "Lost" for the campaign. The other campaign's "Won" must not raise the
		// count to 3.
		for( String state : new String[] { "Won", "Won", "Lost" } ) {
			stored( application, "ContactCampaignState", "Campaign", new Value( campaign.createDocumentLink() ), "State", new Value( state ) );
		}
		stored( application, "ContactCampaignState", "Campaign", new Value( other.createDocumentLink() ), "State", new Value( "Won" ) );

		CampaignUtils.calculateActualMeasurandofObjectives( campaign );

		// Read back from the store, so the counts must have been saved.
		assertEquals( 2, application.load( won.createDocumentLink() ).intValue( "ActualMeasurand" ) );
		assertEquals( 1, application.load( lost.createDocumentLink() ).intValue( "ActualMeasurand" ) );
	}
}
