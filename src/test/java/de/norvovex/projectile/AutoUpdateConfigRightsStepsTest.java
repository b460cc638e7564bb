package de.norvovex.projectile;

import static de.norvovex.projectile.TestServer.stored;
import static de.norvovex.projectile.TestServer.reloaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.util.DateTime;

import java.util.Arrays;
import java.util.Collection;

import org.junit.jupiter.api.Test;

/**
 * The update steps on the assessable time and module settings, calendars, planning configurations,
 * timed actions, estimations, create rights and GUI levels.
 */
class AutoUpdateConfigRightsStepsTest {

	/** Other tests query these templates' documents: the test's own go again, their listeners not called. */
	private static void remove( Application application, Document... documents ) throws Exception {
		// Actions are off so deleting calls no listeners. The finally turns them back on even when
		// a delete throws, because later tests need listeners.
		Datastore datastore = application.getDefaultDatastore();
		datastore.activateActions( false );
		try {
			for( Document document : documents ) {
				// A step may already have deleted the document, such as the late estimation, so
				// only stored ones are deleted.
				if( datastore.contains( document.createDocumentLink() ) ) {
					datastore.delete( document );
				}
			}
		} finally {
			datastore.activateActions( true );
		}
	}

	private static void addTemplates( Application application, DocumentTemplate... templates ) {
		// Templates are loaded right after the factory is added, so the next update step already
		// sees them.
		Templates.addFactory( new TemplateFactory( "Steps" ) {
			@Override
			public Collection<DocumentTemplate> create() {
				return Arrays.asList( templates );
			}
		} );
		Templates.load();
	}

	/** The assessable time settings get the flags the customization held, keeping their own; the old fields are hidden. */
	@Test
	void movesTheAssessableTimeFlagsToTheirSettings() throws Exception {
		Application application = TestServer.application();
		Document settings = ConfigDatastore.readConfigDocument( "TrackAssessableTimeSettings", "Default" );
		Document customization = application.getComponentOfType( Projectile.class ).getCustomization( "Projectile" );
		// other tests read both as the defaults made them
		Document keptSettings = new Document( settings, true, true );
		Document keptCustomization = new Document( customization, true, true );
		// Set to true so the step has a flag to move into the settings' ShowJobDescription.
		customization.setValue( "AssessableTime_Job_Description", new Value( true ) );
		// A flag the settings held before; it must survive the step.
		settings.setValue( "ShowInternalNote", new Value( true ) );
		try {
			assertTrue( TestServer.updateStep( application, 105 ) );
			assertTrue( settings.booleanValue( "ShowInternalNote" ) );
			assertTrue( settings.hasValue( "ShowLocation" ) );
			assertFalse( settings.booleanValue( "ShowLocation" ) );
			assertTrue( settings.booleanValue( "ShowJobDescription" ) );
			// A Visible property of "0" is how the old field is hidden.
			assertEquals( "0", customization.getProperty( "AssessableTime_Job_Description", "Visible" ).stringValue() );
			assertTrue( customization.booleanValue( "IncludeOnlyCheckedForeignInvoiceLines" ) );
		} finally {
			// Restored in finally, so a failed assertion still leaves the shared config as the
			// defaults made it.
			settings.cloneFrom( keptSettings, true, true );
			customization.cloneFrom( keptCustomization, true, true );
		}
	}

	/** The timesheet module's old import script becomes the new one, an own script stays; the module heads' names become unique. */
	@Test
	void pointsTheModulesToTheNewScriptAndUniqueNames() throws Exception {
		Application application = TestServer.application();
		Document timesheet = ConfigDatastore.readConfigDocument( "Module", "Timesheet" );
		Document kept = new Document( timesheet, true, true );
		try {
			// Only this old script path is rewritten. The second run below checks that an own
			// script is left alone.
			timesheet.setValue( "Script", "scripts/timesheet-import.bsh" );
			assertTrue( TestServer.updateStep( application, 109 ) );
			assertEquals( "scripts/TimesheetImport.java", timesheet.stringValue( "Script" ) );
			timesheet.setValue( "Script", "scripts/own.bsh" );
			assertTrue( TestServer.updateStep( application, 109 ) );
			assertEquals( "scripts/own.bsh", timesheet.stringValue( "Script" ) );
		} finally {
			timesheet.cloneFrom( kept, true, true );
		}

		// The module head only needs a Name field for step 122 to mark it FieldUnique.
		Document moduleHead = stored( application, "ModuleHead", "Name", new Value( Value.STRING ) );
		addTemplates( application, new DocumentBasedTemplate( moduleHead, "Default", false ) );
		try {
			assertTrue( TestServer.updateStep( application, 122 ) );
			assertTrue( reloaded( application, moduleHead ).getProperty( "Name", "FieldUnique" ).booleanValue() );
		} finally {
			remove( application, moduleHead );
		}
	}

	/** Calendars without working days a week (unset or 0) get five; others keep theirs. */
	@Test
	void givesTheCalendarsFiveWorkingDays() throws Exception {
		Application application = TestServer.application();
		// other tests' calendars are put back as they were
		CollectionDocument before = application.performQuery( Query.create( false, "Calendar" ) );
		// This calendar has no WorkingDaysWeek at all; the Filiale value only gives it a field to
		// be stored with.
		Document unset = stored( application, "Calendar", "Filiale", new Value( "Steps" ) );
		Document none = stored( application, "Calendar", "WorkingDaysWeek", new Value( 0 ) );
		Document six = stored( application, "Calendar", "WorkingDaysWeek", new Value( 6 ) );
		try {
			assertTrue( TestServer.updateStep( application, 131 ) );
			assertEquals( 5, reloaded( application, unset ).intValue( "WorkingDaysWeek" ) );
			assertEquals( 5, reloaded( application, none ).intValue( "WorkingDaysWeek" ) );
			assertEquals( 6, reloaded( application, six ).intValue( "WorkingDaysWeek" ) );
		} finally {
			// Step 131 also changes the calendars of other tests, so they are stored back as they
			// were.
			for( Document calendar : before ) {
				application.getDefaultDatastore().store( calendar );
			}
			remove( application, unset, none, six );
		}
	}

	/** The planning configurations lose the fields of column 119 and keep the others. */
	@Test
	void removesColumn119FromThePlanningConfigurations() throws Exception {
		Application application = TestServer.application();
		// Has119 and Column119_Name must go. Column118_Name is there to show that neighbouring
		// columns stay.
		Document configuration = stored( application, "ProjectPlanningConfiguration", "Has119", new Value( true ) );
		configuration.setValue( "Column119_Name", new Value( "Risk" ) );
		configuration.setValue( "Column118_Name", new Value( "Costs" ) );
		configuration.saveQuietly();
		try {
			assertTrue( TestServer.updateStep( application, 147 ) );
			Document migrated = reloaded( application, configuration );
			assertFalse( migrated.hasValue( "Has119" ) );
			assertFalse( migrated.hasValue( "Column119_Name" ) );
			assertEquals( "Costs", migrated.stringValue( "Column118_Name" ) );
		} finally {
			remove( application, configuration );
		}
	}

	/** A timed action's groups are named by id and name; unknown groups and users stay as they are. */
	@Test
	void namesTheTimedActionsGroupsByTheirIds() throws Exception {
		Application application = TestServer.application();
		AccessManager accessManager = application.getAccessManager();
		// The group is made under the application's client id, where the step looks it up by name.
		Group auditors = AccessUtils.assureGroup( accessManager, application.getClientId(), "StepAuditors" );
		ValueList groups = new ValueList();
		// Entries are checked by position, so the step must keep the list's order.
		groups.add( "Group:StepAuditors" );
		// No group of this name exists; the step must leave the entry unchanged.
		groups.add( "Group:Nobody" );
		groups.add( "User:mia" );
		Document action = stored( application, "TimedAction", "Usergroup", new Value( groups ) );
		try {
			assertTrue( TestServer.updateStep( application, 148 ) );
			ValueList named = reloaded( application, action ).collectionValue( "Usergroup" );
			// A known group becomes "Group:<id> (<name>)".
			assertEquals( "Group:" + auditors.getId() + " (StepAuditors)", named.get( 0 ).stringValue() );
			assertEquals( "Group:Nobody", named.get( 1 ).stringValue() );
			assertEquals( "User:mia", named.get( 2 ).stringValue() );
		} finally {
			accessManager.removeGroup( application.getClientId(), "StepAuditors" );
			remove( application, action );
		}
	}

	/** Estimations dated after their job was closed are deleted; earlier ones and those of open jobs stay. */
	@Test
	void deletesTheEstimationsAfterTheJobClosed() throws Exception {
		Application application = TestServer.application();
		// The job closed on 2024-03-31. An estimation dated 2024-04-02 lies after it and one dated
		// 2024-03-01 before it.
		Document closed = stored( application, "Job", "Closed", new Value( new DateTime( 2024, 3, 31 ) ) );
		Document open = stored( application, "Job", "Name", new Value( "open" ) );
		Document late = stored( application, "Estimation", "Job", new Value( closed.createDocumentLink() ) );
		late.setValue( "Date", new Value( new DateTime( 2024, 4, 2 ) ) );
		late.saveQuietly();
		Document early = stored( application, "Estimation", "Job", new Value( closed.createDocumentLink() ) );
		early.setValue( "Date", new Value( new DateTime( 2024, 3, 1 ) ) );
		early.saveQuietly();
		// Same late date as the deleted one, but its job has no Closed date, so it stays.
		Document ofOpen = stored( application, "Estimation", "Job", new Value( open.createDocumentLink() ) );
		ofOpen.setValue( "Date", new Value( new DateTime( 2024, 4, 2 ) ) );
		ofOpen.saveQuietly();
		try {
			assertTrue( TestServer.updateStep( application, 151 ) );
			Datastore datastore = application.getDefaultDatastore();
			assertFalse( datastore.contains( late.createDocumentLink() ) );
			assertTrue( datastore.contains( early.createDocumentLink() ) );
			assertTrue( datastore.contains( ofOpen.createDocumentLink() ) );
		} finally {
			remove( application, late, early, ofOpen, closed, open );
		}
	}

	/**
	 * Manual positions and travel applications get their template's create rights and keep owner and
	 * groups; a type without a template keeps its rights. The project table is open to everyone.
	 */
	@Test
	void givesTheDocumentsTheirTemplatesCreateRights() throws Exception {
		Application application = TestServer.application();
		Document manualPosition = new Document( application, "ManualPosition" );
		// Both templates share these rights. After the steps, the migrated documents' others
		// access is 1, taken from them.
		manualPosition.setAccessRights( new IndividualAccessRights( 0, 0, 0, (byte) 3, (byte) 2, (byte) 4, (byte) 1 ) );
		Document travelApplication = new Document( application, "TravelApplication" );
		travelApplication.setValue( "TravelBegin", new Value( Value.DATE ) );
		travelApplication.setAccessRights( new IndividualAccessRights( manualPosition.getAccessRights() ) );
		addTemplates( application, new DocumentBasedTemplate( manualPosition, "Default", false ),
			new DocumentBasedTemplate( travelApplication, "Default", false ) );
		// Owner 7 and relatives 11 must survive. Others access 4 is what the template's value
		// replaces.
		IndividualAccessRights own = new IndividualAccessRights();
		own.setOwner( 7 );
		own.setRelatives( 11 );
		own.setOthersAccess( (byte) 4 );
		Document position = new Document( application, "ManualPosition" );
		position.setAccessRights( own );
		position.saveQuietly();
		// RebatePosition has no template, so its others access stays 4.
		Document rebate = new Document( application, "RebatePosition" );
		rebate.setAccessRights( own );
		rebate.saveQuietly();
		Document travel = new Document( application, "TravelApplication" );
		travel.setAccessRights( own );
		travel.saveQuietly();
		Document projectTable = ConfigDatastore.getInstance( application ).getConfigDocument( "ProjectTable", "Default" );
		Document kept = new Document( projectTable, true, true );
		try {
			assertTrue( TestServer.updateStep( application, 153 ) );
			IndividualAccessRights rights = reloaded( application, position ).getAccessRights();
			assertEquals( 7, rights.getOwner() );
			assertEquals( 11, rights.getRelatives() );
			assertEquals( 1, rights.getOthersAccess() );
			assertEquals( 4, reloaded( application, rebate ).getAccessRights().getOthersAccess() );
			// Travel applications are handled by step 155, separately from the manual positions of
			// step 153.
			assertTrue( TestServer.updateStep( application, 155 ) );
			assertEquals( 1, reloaded( application, travel ).getAccessRights().getOthersAccess() );
			assertEquals( 7, reloaded( application, travel ).getAccessRights().getOwner() );

			// Step 156 sets the project table's others access to 2.
			assertTrue( TestServer.updateStep( application, 156 ) );
			assertEquals( 2, projectTable.getAccessRights().getOthersAccess() );
			// rights it has already are opened too
			projectTable.getAccessRights().setOthersAccess( (byte) 0 );
			assertTrue( TestServer.updateStep( application, 156 ) );
			assertEquals( 2, projectTable.getAccessRights().getOthersAccess() );
		} finally {
			// The project table is a shared config document, so it is put back whatever the
			// asserts did.
			projectTable.cloneFrom( kept, true, true );
			remove( application, position, rebate, travel );
		}
	}

	/** An employee of a name, short name and login of its own (the employee listener refuses a second of the same), working with the GUI. */
	private static Document employee( Application application, String gui ) {
		Document employee = stored( application, "Employee", "GUI", new Value( gui ) );
		employee.setValue( "Name", new Value( "Steps " + gui ) );
		employee.setValue( "Login", new Value( "steps" + gui ) );
		employee.setValue( "Employee", new Value( "steps" + gui ) );
		employee.saveQuietly();
		return employee;
	}

	/** The old GUI values 3 to 5 become the GUI levels' names; other values stay. */
	@Test
	void namesTheEmployeesGuiLevels() throws Exception {
		Application application = TestServer.application();
		// GUI3 and GUI5 map to the level names THREE and FIVE. Classic is outside 3 to 5 and
		// stays.
		Document three = employee( application, "GUI3" );
		Document five = employee( application, "GUI5" );
		Document other = employee( application, "Classic" );
		try {
			assertTrue( TestServer.updateStep( application, 157 ) );
			assertEquals( "THREE", reloaded( application, three ).stringValue( "GUI" ) );
			assertEquals( "FIVE", reloaded( application, five ).stringValue( "GUI" ) );
			assertEquals( "Classic", reloaded( application, other ).stringValue( "GUI" ) );
		} finally {
			remove( application, three, five, other );
		}
	}
}
