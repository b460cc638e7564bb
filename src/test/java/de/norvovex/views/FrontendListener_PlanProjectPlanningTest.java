package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_PlanProjectPlanningTest {

	/** A planning of a baseline gets the rights of the baseline's project; one without a baseline keeps none. */
	@Test
	void aBaselinePlanningTakesTheProjectsRights() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Bridge" );
		// The chain planning → PlanJob → BaselineSource → Project is how the planning reaches the
		// project whose rights it takes.
		Document source = saved( application, "PlanBaselineSource", "Project", project );
		Document job = saved( application, "PlanJob", "BaselineSource", source );
		Document planning = saved( application, "PlanProjectPlanning", "PlanJob", job );
		Document plain = saved( application, "PlanProjectPlanning", "Name", "Plain" );

		act( planning, "BeforeViewCreation" );
		act( plain, "BeforeViewCreation" );

		Integer[] access = application.getComponentOfType( Projectile.class ).getAccessIDs( project );
		// The first access ID becomes the relatives right and the second the friends right.
		assertEquals( access[0], planning.getAccessRights().getRelatives() );
		assertEquals( access[1], planning.getAccessRights().getFriends() );
		// A planning without a baseline job gets no access rights at all.
		assertNull( plain.getAccessRights() );
	}
}
