package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

class FrontendListener_ProjectIssueTest {

	/** Applying for clearance starts the deciders' workflow on the issue's state field. */
	@Test
	void applyingStartsTheDecidersWorkflow() throws Exception {
		Application application = TestServer.application();
		Document deciders = saved( application, "WorkflowGroup", "Name", "Board" );
		Document issue = saved( application, "ProjectIssue", "Name", "Crane missing", "Deciders", deciders );
		// The WorkflowStarting component records each start, so the test can inspect its
		// configuration and arguments.
		WorkflowStarting starting = application.getComponentOfType( WorkflowStarting.class );

		act( issue, "ApplyForClearance" );

		List<WorkflowStarting.Start> started = starting.getStarted();
		// The last recorded start belongs to this action; any earlier entries are not checked.
		WorkflowStarting.Start start = started.get( started.size() - 1 );
		// The workflow configuration is named by the id of the deciders group.
		assertEquals( deciders.getId(), start.getConfig().getName() );
		Map<String, Object> arguments = start.getArguments();
		assertEquals( issue.createDocumentLink(), arguments.get( "genericDocument" ) );
		assertEquals( "State", arguments.get( "genericStateField" ) );
		assertEquals( "AppliedFor", arguments.get( "genericAppliedForState" ) );
		assertEquals( "Denied", arguments.get( "genericDeniedState" ) );
	}
}
