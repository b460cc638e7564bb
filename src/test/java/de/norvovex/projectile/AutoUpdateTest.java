package de.norvovex.projectile;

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

	private static Document stored( Application application, String type, String field, Value value ) {
		Document document = new Document( application, type );
		document.setValue( field, value );
		application.getDefaultDatastore().store( document );
		return document;
	}

	private static Document reloaded( Application application, Document document ) throws Exception {
		return application.getDocument( document.createDocumentLink() );
	}

	/**
	 * From the recorded step on, the steps run in order up to the first one missing: top projects,
	 * process ids, job flags and the assessable time mode are migrated and the last step is recorded.
	 */
	@Test
	void runsTheStepsAfterTheRecordedOne() throws Exception {
		Application application = TestServer.application();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		// The boot ran the update already, on the empty store; it runs once a JVM.
		Field done = AutoUpdate.class.getDeclaredField( "autoUpdateDone" );
		done.setAccessible( true );
		done.set( null, false );
		projectile.getCustomization( "Projectile" ).setValue( "Version", new Value( 2 ) );
		ConfigDatastore.readConfigDocument( "TimeTracker", "Default" ).setValue( "UseAssessableTime", new Value( true ) );

		Document top = stored( application, "Project", "Name", new Value( "top" ) );
		Document middle = stored( application, "Project", "ParentProject", new Value( top.createDocumentLink() ) );
		Document bottom = stored( application, "Project", "ParentProject", new Value( middle.createDocumentLink() ) );
		Document first = stored( application, "Job", "ProcessNumber", new Value( "P1" ) );
		Document second = stored( application, "Job", "ProcessNumber", new Value( "P1" ) );
		Document other = stored( application, "Job", "ProcessNumber", new Value( "P2" ) );
		other.setValue( "AutoReleaseForTT", new Value( false ) );
		other.setValue( "State", new Value( 2 ) );
		application.getDefaultDatastore().store( other );

		new AutoUpdate( application, projectile ).autoUpdate();

		assertEquals( 13, projectile.getCustomization( "Projectile" ).intValue( "Version" ) );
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
		assertTrue( application.performQuery( Query.create( false, "Project" ) ).getDocuments().stream()
			.noneMatch( project -> project.getValue( "LastActivityChange" ).isNull() ) );
	}
}
