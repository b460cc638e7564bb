package de.norvovex.project;

import static de.norvovex.projectile.TestServer.links;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ProjectTest {

	/** Stored without listeners: top projects behind the licence check. */
	private static Document stored( Application application, String type, Object... values ) {
		Document document = application.createDocument( type );
		// Values come in field, value pairs: a Document becomes a link, a ValueList stays a list,
		// and anything else is stored as its toString.
		for( int i = 0; i < values.length; i += 2 ) {
			document.setValue( (String) values[i], values[i + 1] instanceof Document ? new Value( ( (Document) values[i + 1] ).createDocumentLink() )
				: values[i + 1] instanceof ValueList ? new Value( (ValueList) values[i + 1] ) : new Value( values[i + 1].toString() ) );
		}
		document.saveQuietly();
		return document;
	}

	/** A subproject stands one level below its top; the top's time and balance take in the subproject's jobs. */
	@Test
	void levelAndTimeFollowTheHierarchy() throws Exception {
		Application application = TestServer.application();
		Document top = stored( application, "Project", "Number", "H-1" );
		Document sub = stored( application, "Project", "ParentProject", top );
		Document job = stored( application, "Job", "Project", sub );
		// Set directly so it stays a double; stored() would turn it into the string "10.0".
		job.setValue( "EstimatedTime", 10.0 );
		job.saveQuietly();
		Document time = stored( application, "TimeBit", "Job", job );
		time.setValue( "Time", 4.0 );
		time.saveQuietly();

		// A project without parent is level 1 and its subproject is level 2.
		assertEquals( 1, new Project( top ).getProjectLevel() );
		assertEquals( 2, new Project( sub ).getProjectLevel() );
		assertEquals( top.getId(), new Project( sub ).getTopProject( false ).getId() );
		Status status = new Project( top ).getTime( true, false, new java.util.Hashtable(), false );
		// The 4 hours booked on the subproject's job count toward the top.
		assertEquals( 4.0, status.getTime().doubleValue(), 1e-9 );
		// The balance is estimated less booked: 10 − 4 = 6.
		assertEquals( 6.0, status.getState().doubleValue(), 1e-9 );
	}

	/** The cleaned team keeps managers and the employees of jobs; others leave it. */
	@Test
	void teamCleanupKeepsManagersAndJobEmployees() throws Exception {
		Application application = TestServer.application();
		Document manager = stored( application, "Employee", "Name", "Manager" );
		Document worker = stored( application, "Employee", "Name", "Worker" );
		Document gone = stored( application, "Employee", "Name", "Gone" );
		Document project = stored( application, "Project", "ProjectManagers", links( manager ), "ProjectTeam", links( manager, worker, gone ),
			"ParentProject", stored( application, "Project" ) );
		stored( application, "Job", "Project", project, "Employee", worker );

		Project.cleanupProjectTeam( project );

		ValueList team = application.getDocument( project.createDocumentLink() ).collectionValue( "ProjectTeam" );
		// Gone is neither a manager nor the employee of a job, so it is removed.
		assertEquals( links( manager, worker ), team );
		new Project( project ).addTeamMember( gone.createDocumentLink(), false );
		// Checked on the in-memory document, without reloading.
		assertTrue( project.collectionValue( "ProjectTeam" ).contains( new Value( gone.createDocumentLink() ) ) );
	}

	/** The team group holds the users of the team, the manager group those of the managers; removed, they are gone. */
	@Test
	void accessGroupsHoldTheUsersOfManagersAndTeam() throws Exception {
		Application application = TestServer.application();
		Document manager = stored( application, "Employee", "Name", "Lead" );
		Document member = stored( application, "Employee", "Name", "Member" );
		// The groups hold the ids of users, reached through each user's Employee link.
		Document managerUser = stored( application, "User", "Login", "lead", "Employee", manager );
		Document memberUser = stored( application, "User", "Login", "member", "Employee", member );
		Document project = stored( application, "Project", "ProjectManagers", links( manager ), "ProjectTeam", links( member ) );
		Project projectUtil = new Project( project );

		projectUtil.generateAccessGroups( null, null, false );

		AccessManager access = application.getAccessManager();
		String client = application.getClientId();
		assertEquals( java.util.Set.of( Integer.valueOf( managerUser.getId() ) ), access.getGroupByName( client, projectUtil.getProjectManagerGroupName() ).getUsers() );
		// The manager's user is in the team group as well, though only the member is listed in
		// ProjectTeam.
		assertEquals( java.util.Set.of( Integer.valueOf( managerUser.getId() ), Integer.valueOf( memberUser.getId() ) ),
			access.getGroupByName( client, projectUtil.getProjectTeamGroupName() ).getUsers() );
		Project.removeRightsGroups( project );
		// After removal, the group name no longer resolves.
		assertNull( access.getGroupByName( client, projectUtil.getProjectTeamGroupName() ) );
	}
}
