package de.norvovex.projectile;

import static de.norvovex.projectile.TestServer.reloaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class AutoUpdateTest {

	/**
	 * Stores a new document with one field set and returns it, so callers can set more fields and
	 * store it again.
	 */
	private static Document stored( Application application, String type, String field, Value value ) {
		Document document = new Document( application, type );
		document.setValue( field, value );
		application.getDefaultDatastore().store( document );
		return document;
	}

	/**
	 * From the recorded step on, the steps run in order up to the first one that fails: rights users,
	 * top projects, process ids, job flags, project costs and the assessable time mode are migrated
	 * and the last step done is recorded.
	 */
	@Test
	void runsTheStepsAfterTheRecordedOne() throws Exception {
		Application application = TestServer.application();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		// The boot ran the update already, on the empty store; it runs once a JVM.
		Field done = AutoUpdate.class.getDeclaredField( "autoUpdateDone" );
		done.setAccessible( true );
		done.set( null, false );
		// Version 1 makes every later step run. The run ends with 13 recorded, as checked below.
		projectile.getCustomization( "Projectile" ).setValue( "Version", new Value( 1 ) );
		// A true flag here must become AssessableTimeMode "ALL".
		ConfigDatastore.readConfigDocument( "TimeTracker", "Default" ).setValue( "UseAssessableTime", new Value( true ) );

		Document employee = stored( application, "Employee", "Login", new Value( "mia" ) );
		employee.setValue( "FirstName", new Value( "Mia" ) );
		employee.setValue( "Name", new Value( "Muster" ) );
		// Stored again after adding the names. The user step builds "Mia Muster" from them and
		// copies the login "mia".
		application.getDefaultDatastore().store( employee );
		Document user = stored( application, "User", "Employee", new Value( employee.createDocumentLink() ) );
		Document leaf = stored( application, "Cost", "Cost", new Value( "Fuel" ) );
		Document branch = stored( application, "Cost", "Cost", new Value( "Travel" ) );
		// A cost tree Projektkosten > Travel > Fuel: the leaf must get BelongsToTravel and the
		// middle node BelongsToDrive.
		branch.collectionValue( "Subcosts" ).add( leaf.createDocumentLink() );
		application.getDefaultDatastore().store( branch );
		Document projectCosts = stored( application, "Cost", "Cost", new Value( "Projektkosten" ) );
		projectCosts.collectionValue( "Subcosts" ).add( branch.createDocumentLink() );
		application.getDefaultDatastore().store( projectCosts );
		// A three-level chain. Both the bottom project and the top project itself must get top as
		// TopProject.
		Document top = stored( application, "Project", "Name", new Value( "top" ) );
		Document middle = stored( application, "Project", "ParentProject", new Value( top.createDocumentLink() ) );
		Document bottom = stored( application, "Project", "ParentProject", new Value( middle.createDocumentLink() ) );
		// Two jobs with process number P1 must end up sharing one non-empty ProcessId, and P2 must
		// get a different one.
		Document first = stored( application, "Job", "ProcessNumber", new Value( "P1" ) );
		Document second = stored( application, "Job", "ProcessNumber", new Value( "P1" ) );
		Document other = stored( application, "Job", "ProcessNumber", new Value( "P2" ) );
		// The false flag must carry over to AutomatedReleaseForTimeTracker. Jobs without the flag
		// get true. State 2 is kept, and an unset State becomes 0, not null.
		other.setValue( "AutoReleaseForTT", new Value( false ) );
		other.setValue( "State", new Value( 2 ) );
		application.getDefaultDatastore().store( other );

		try {
			new AutoUpdate( application, projectile ).autoUpdate();
		} finally {
			// A step that fails may leave the listeners off; other tests need them.
			application.getDefaultDatastore().activateActions( true );
			// Other tests look up the one project cost type by its name.
			projectCosts.setValue( "Cost", new Value( "Former project costs" ) );
			application.getDefaultDatastore().store( projectCosts );
		}

		// 13 is the last step done, recorded as the version.
		assertEquals( 13, projectile.getCustomization( "Projectile" ).intValue( "Version" ) );
		assertEquals( "Mia Muster", reloaded( application, user ).stringValue( "DescriptiveName" ) );
		assertEquals( "mia", reloaded( application, user ).stringValue( "Login" ) );
		assertTrue( reloaded( application, leaf ).booleanValue( "BelongsToTravel" ) );
		assertTrue( reloaded( application, branch ).booleanValue( "BelongsToDrive" ) );
		assertEquals( top.createDocumentLink(), reloaded( application, bottom ).documentLinkValue( "TopProject" ) );
		assertEquals( top.createDocumentLink(), reloaded( application, top ).documentLinkValue( "TopProject" ) );
		String process = reloaded( application, first ).stringValue( "ProcessId" );
		assertTrue( !process.isEmpty() );
		assertEquals( process, reloaded( application, second ).stringValue( "ProcessId" ) );
		assertNotEquals( process, reloaded( application, other ).stringValue( "ProcessId" ) );
		assertEquals( false, reloaded( application, other ).booleanValue( "AutomatedReleaseForTimeTracker" ) );
		assertEquals( true, reloaded( application, first ).booleanValue( "AutomatedReleaseForTimeTracker" ) );
		assertEquals( 0, reloaded( application, first ).getValue( "State" ).intValue() );
		assertTrue( !reloaded( application, first ).getValue( "State" ).isNull() );
		assertEquals( 2, reloaded( application, other ).intValue( "State" ) );
		assertEquals( "ALL", ConfigDatastore.readConfigDocument( "TimeTracker", "Default" ).stringValue( "AssessableTimeMode" ) );
		// Every project, not only the ones made here, must have LastActivityChange set.
		assertTrue( application.performQuery( Query.create( false, "Project" ) ).getDocuments().stream()
			.noneMatch( project -> project.getValue( "LastActivityChange" ).isNull() ) );
	}
}
