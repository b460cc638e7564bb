package de.norvovex.workflow.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.workflow.Voter;
import com.infodesire.v20.workflow.WorkflowGroup;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;

import de.norvovex.projectile.TestServer;

import java.util.Set;

import org.junit.jupiter.api.Test;

class VotersTest {

	private static Value links( Application application, Document document ) {
		ValueList links = new ValueList( application );
		links.add( new Value( document.createDocumentLink() ) );
		return new Value( links );
	}

	/**
	 * This stores a new document of the template with no values set.
	 */
	private static Document stored( Application application, String template ) {
		Document document = application.createDocument( template );
		application.getDefaultDatastore().store( document );
		return document;
	}

	/** The voters of the group "UnitManagers" are the managers of the initiator's unit; a manager of its own unit is passed on to the unit above. */
	@Test
	void unitManagersVoteForTheirUnitsEmployees() throws Exception {
		Application application = TestServer.application();
		Document head = stored( application, "Employee" );
		Document manager = stored( application, "Employee" );
		Document employee = stored( application, "Employee" );
		Document top = stored( application, "Unit" );
		// The head manages the top unit. The manager manages the unit below it.
		top.setValue( "UnitManagers", links( application, head ) );
		application.getDefaultDatastore().store( top );
		Document unit = stored( application, "Unit" );
		unit.setValue( "UnitManagers", links( application, manager ) );
		unit.setValue( "ParentUnit", new Value( top.createDocumentLink() ) );
		application.getDefaultDatastore().store( unit );
		User[] users = new User[3];
		Document[] employees = { head, manager, employee };
		for( int i = 0; i < 3; i++ ) {
			// All three employees, the head included, belong to the lower unit. The head can be
			// found only by passing up from that unit.
			employees[i].setValue( "Unit", links( application, unit ) );
			application.getDefaultDatastore().store( employees[i] );
			Document user = stored( application, "User" );
			user.setValue( "Employee", new Value( employees[i].createDocumentLink() ) );
			application.getDefaultDatastore().store( user );
			// The users are built from User documents that link the employees. The voters are
			// expected to be these users.
			users[i] = new User( user );
		}
		Voters voters = new Voters();
		// A null context is enough here. Only the group, the application and the initiator matter.
		Set<Voter> forEmployee = voters.getVoters( new WorkflowGroup( "UnitManagers", null ), application, users[2], (com.infodesire.v20.workflow.ExecutionContext) null );
		// Only the first voter is compared. The employee's voter must be the lower unit's manager.
		assertEquals( Set.of( users[1] ), Set.of( ( (BsmWorkflowUser) forEmployee.iterator().next() ).getRealUser() ) );
		Set<Voter> forManager = voters.getVoters( new WorkflowGroup( "UnitManagers", null ), application, users[1], (com.infodesire.v20.workflow.ExecutionContext) null );
		// The manager of the initiator's own unit is passed on, so the head of the top unit votes.
		assertEquals( users[0], ( (BsmWorkflowUser) forManager.iterator().next() ).getRealUser() );
	}
}
