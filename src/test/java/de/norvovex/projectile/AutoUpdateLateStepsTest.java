package de.norvovex.projectile;

import static de.norvovex.projectile.TestServer.reloaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Job;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The late update steps: lines, rights, settings, units, plannings and their columns. */
class AutoUpdateLateStepsTest {

	/**
	 * These record what template() adds during one test, so that dropTemplates can undo it
	 * afterwards.
	 */
	private final List<TemplateFactory> factories = new ArrayList<>();
	private final List<String> templates = new ArrayList<>();

	/**
	 * The arguments alternate between field name and value. A Value is stored as given, a
	 * DocumentLink is wrapped, and anything else is stored as its String.valueOf text. An odd
	 * count throws ArrayIndexOutOfBoundsException, and a name that is not a String throws
	 * ClassCastException.
	 */
	private static Document stored( Application application, String type, Object... fieldsAndValues ) {
		Document document = new Document( application, type );
		for( int i = 0; i < fieldsAndValues.length; i += 2 ) {
			Object value = fieldsAndValues[i + 1];
			document.setValue( (String) fieldsAndValues[i], value instanceof Value ? (Value) value
				: value instanceof DocumentLink ? new Value( (DocumentLink) value ) : new Value( String.valueOf( value ) ) );
		}
		application.getDefaultDatastore().store( document );
		return document;
	}

	/** Gives the installation a template of the type with the fields, for this test only. */
	private void template( Application application, String type, String... fields ) {
		// Each listed field gets an empty value, so the template made from this document carries
		// exactly those fields.
		Document holder = new Document( application, type );
		for( String field : fields ) {
			holder.setValue( field, new Value() );
		}
		TemplateFactory factory = new TemplateFactory( type ) {
			@Override
			public Collection<DocumentTemplate> create() {
				return List.of( new DocumentBasedTemplate( holder, "Default", false ) );
			}
		};
		// The factory is recorded so that dropTemplates can remove it again. Templates.load runs
		// afterwards so the template exists before the update step reads it.
		Templates.addFactory( factory );
		factories.add( factory );
		templates.add( type );
		Templates.load();
	}

	/** Other tests run without the templates made here. */
	@AfterEach
	@SuppressWarnings( "unchecked" )
	void dropTemplates() throws Exception {
		// Templates keeps its factories and loaded templates in private static fields, so what
		// this class adds would otherwise outlive the test. Only the factories and type names
		// recorded here are removed, leaving the installation's own entries in place.
		Field registered = Templates.class.getDeclaredField( "factories" );
		registered.setAccessible( true );
		( (List<TemplateFactory>) registered.get( null ) ).removeAll( factories );
		Field loaded = Templates.class.getDeclaredField( "templates" );
		loaded.setAccessible( true );
		( (Map<String, DocumentTemplate>) loaded.get( null ) ).keySet().removeAll( templates );
	}

	/** A line whose source is a job is effort ordered or billed; one from elsewhere is not. */
	@Test
	void marksTheLinesOfJobsAsEffort() throws Exception {
		Application application = TestServer.application();
		template( application, "ConfirmationLine", "OrderedEffort" );
		template( application, "InvoiceLine", "BilledEffort" );
		Document ofJob = stored( application, "ConfirmationLine", "Source", new DocumentLink( "Job", "7" ) );
		// This line starts out marked. The step must clear the mark, not merely leave lines from
		// other sources alone.
		Document ofItem = stored( application, "ConfirmationLine", "Source", new DocumentLink( "Item", "7" ), "OrderedEffort", new Value( true ) );
		Document billed = stored( application, "InvoiceLine", "Source", new DocumentLink( "Job", "7" ) );
		assertTrue( TestServer.updateStep( application, 161 ) );
		assertTrue( reloaded( application, ofJob ).booleanValue( "OrderedEffort" ) );
		assertFalse( reloaded( application, ofItem ).booleanValue( "OrderedEffort" ) );
		assertTrue( reloaded( application, billed ).booleanValue( "BilledEffort" ) );
	}

	/** A working time gets the access rights of its employee. */
	@Test
	void givesWorkingTimesTheRightsOfTheirEmployee() throws Exception {
		Application application = TestServer.application();
		Document employee = new Document( application, "Employee" );
		IndividualAccessRights rights = new IndividualAccessRights();
		// The working time must end up with exactly this value for others' access, taken from its
		// employee.
		rights.setOthersAccess( (byte) 3 );
		employee.setAccessRights( rights );
		application.getDefaultDatastore().store( employee );
		Document workingTime = stored( application, "WorkingTime", "Employee", employee.createDocumentLink() );
		assertTrue( TestServer.updateStep( application, 163 ) );
		assertEquals( 3, reloaded( application, workingTime ).getAccessRights().getOthersAccess() );
	}

	/** The Collection property of a workflow configuration's Name goes. */
	@Test
	void removesTheCollectionOfWorkflowConfigurations() throws Exception {
		Application application = TestServer.application();
		Document config = new Document( application, "WorkflowConfig" );
		config.setValue( "Name", new Value( "Approval" ) );
		config.setProperty( "Name", "Collection", new Value( "States" ) );
		application.getDefaultDatastore().store( config );
		assertTrue( TestServer.updateStep( application, 164 ) );
		assertNull( reloaded( application, config ).getProperty( "Name", "Collection" ) );
	}

	/** An abstract employee fed by team assignments gets their capacity; one without any gets none. */
	@Test
	void sumsTheCapacityOfAbstractEmployees() throws Exception {
		Application application = TestServer.application();
		template( application, "TeamAssignment", "AbstractEmployee", "Employee", "Capacity" );
		Document person = stored( application, "Employee", "Name", "Capable", "MaxCapability", new Value( 80.0 ) );
		Document pool = new Document( application, "Employee" );
		// The fixed id gives the pool a known identity, and the team assignment below links to it.
		pool.setId( "Pool" );
		pool.setValue( "Employee", new Value( "Pool" ) );
		pool.setValue( "Name", new Value( "Pool" ) );
		pool.setValue( "Login", new Value( "pool" ) );
		pool.setValue( "Status", new Value( "Abstract" ) );
		pool.setValue( "MaxCapability", new Value( 10.0 ) );
		application.getDefaultDatastore().store( pool );
		// This employee has no team assignment, so its 30 must drop to 0.
		Document unused = stored( application, "Employee", "Employee", "Unused", "Name", "Unused", "Login", "unused", "Status", "Abstract", "MaxCapability", new Value( 30.0 ) );
		stored( application, "TeamAssignment", "AbstractEmployee", pool.createDocumentLink(), "Employee", person.createDocumentLink(),
			"Capacity", new Value( 50.0 ) );
		assertTrue( TestServer.updateStep( application, 165 ) );
		// The 10 stored on the pool before the step must not survive.
		assertEquals( 40.0, reloaded( application, pool ).doubleValue( "MaxCapability" ), 0.001 );
		assertEquals( 0.0, reloaded( application, unused ).doubleValue( "MaxCapability" ), 0.001 );
	}

	/** Empty utilization colours of the look get lighter shades of its message colours; a set one stays. */
	@Test
	void fillsTheUtilizationColours() throws Exception {
		Application application = TestServer.application();
		// The Default look is shared by all tests. The assertions read this same object rather
		// than a reloaded copy, so the step must change it in place. The finally block clears the
		// three values again.
		Document visual = application.getComponentOfType( ConfigDatastore.class ).getConfigDocument( "Visual", "Default" );
		visual.setValue( "UtilizationNormal", new Value() );
		visual.setValue( "UtilizationFull", new Value() );
		visual.setValue( "UtilizationOver", new Value( 0x123456 ) );
		try {
			assertTrue( TestServer.updateStep( application, 167 ) );
			// These expected colours follow from the message colours of the default look. They
			// change if that look changes.
			assertEquals( 0x0000FF, visual.intValue( "UtilizationNormal" ) );
			assertEquals( 0xFFFF00, visual.intValue( "UtilizationFull" ) );
			assertEquals( 0x123456, visual.intValue( "UtilizationOver" ) );
		} finally {
			visual.removeValue( "UtilizationNormal" );
			visual.removeValue( "UtilizationFull" );
			visual.removeValue( "UtilizationOver" );
		}
	}

	/** Who may create report selections moves from the report module to the access configuration. */
	@Test
	void movesTheReportCreateRights() throws Exception {
		Application application = TestServer.application();
		// The Report module and the access configuration are shared by all tests. Both values set
		// or made by the step are removed in the finally block.
		Document module = ConfigDatastore.readConfigDocument( "Module", "Report" );
		Document access = ClientsDatastore.getInstance( application ).getConfigDocument( "AccessManagerConfig", "Default" );
		module.setValue( "ReportSelectionCreateAccessRights", new Value( "Managers" ) );
		try {
			assertTrue( TestServer.updateStep( application, 172 ) );
			assertEquals( "Managers", access.stringValue( "Reports_ReportSelection_CreateAccessRights" ) );
		} finally {
			module.removeValue( "ReportSelectionCreateAccessRights" );
			access.removeValue( "Reports_ReportSelection_CreateAccessRights" );
		}
	}

	/** A timed action's text becomes its mail message; script actions keep theirs. */
	@Test
	void movesTheTextOfTimedActionsToTheMailMessage() throws Exception {
		Application application = TestServer.application();
		// MailMessage is set empty on purpose, so the step finds nothing there and moves the text
		// into it.
		Document mail = stored( application, "TimedAction", "Option", "Mail", "Text", "Hello", "MailMessage", new Value() );
		// A Javascript action's text must stay where it is. Its MailMessage must stay empty.
		Document script = stored( application, "TimedAction", "Option", "Javascript", "Text", "run()", "MailMessage", new Value() );
		try {
			assertTrue( TestServer.updateStep( application, 174 ) );
			assertEquals( "Hello", reloaded( application, mail ).stringValue( "MailMessage" ) );
			assertTrue( reloaded( application, mail ).getValue( "Text" ).isNull() );
			assertTrue( reloaded( application, script ).getValue( "MailMessage" ).isNull() );
		} finally {
			application.getDefaultDatastore().delete( mail );
			application.getDefaultDatastore().delete( script );
		}
	}

	/** The default staffing templates of the team calendar are deleted; others stay. */
	@Test
	void deletesTheOldStaffingTemplates() throws Exception {
		Application application = TestServer.application();
		// Only a template that is a default and named StaffingGantt is deleted. The one with
		// Default false must remain.
		Document staffing = stored( application, "TeamCalendar2Template", "Default", new Value( true ), "Name", "StaffingGantt" );
		Document own = stored( application, "TeamCalendar2Template", "Default", new Value( false ), "Name", "StaffingView" );
		assertTrue( TestServer.updateStep( application, 175 ) );
		assertFalse( application.getDefaultDatastore().contains( staffing.createDocumentLink() ) );
		assertTrue( application.getDefaultDatastore().contains( own.createDocumentLink() ) );
	}

	/**
	 * A unit's managers and members get it in their units and its rights groups hold their users,
	 * the managers in both; the parent unit's groups are filled as well.
	 */
	@Test
	void setsTheUnitsOfManagersAndMembers() throws Exception {
		Application application = TestServer.application();
		Document boss = stored( application, "Employee", "Login", "unitboss", "Employee", "Unitboss", "Name", "Unitboss" );
		Document clerk = stored( application, "Employee", "Login", "unitclerk", "Employee", "Unitclerk", "Name", "Unitclerk" );
		Document bossUser = stored( application, "User", "Employee", boss.createDocumentLink(), "Login", "unitboss", "Name", "Unitboss" );
		Document clerkUser = stored( application, "User", "Employee", clerk.createDocumentLink(), "Login", "unitclerk", "Name", "Unitclerk" );
		ValueList managers = new ValueList();
		managers.add( boss.createDocumentLink() );
		ValueList members = new ValueList();
		members.add( clerk.createDocumentLink() );
		// The boss manages both units. That puts him in the parent's members group even though the
		// parent lists no members.
		Document parent = stored( application, "Unit", "UnitManagers", new Value( managers ), "UnitMembers", new Value( new ValueList() ) );
		Document unit = stored( application, "Unit", "UnitManagers", new Value( managers ), "UnitMembers", new Value( members ),
			"ParentUnit", parent.createDocumentLink() );
		assertTrue( TestServer.updateStep( application, 177 ) );
		Value unitLink = new Value( unit.createDocumentLink() );
		assertTrue( reloaded( application, boss ).collectionValue( "Unit" ).contains( unitLink ) );
		assertTrue( reloaded( application, clerk ).collectionValue( "Unit" ).contains( unitLink ) );
		// Group users are held as integer user ids. This parse throws if a user id is not numeric.
		Integer bossId = Integer.valueOf( bossUser.getId() );
		Integer clerkId = Integer.valueOf( clerkUser.getId() );
		assertEquals( java.util.Set.of( bossId ), group( application, "UnitManagers_" + unit.getId() ).getUsers() );
		// The managers belong to the members group as well as their own, so the boss appears in
		// both groups.
		assertEquals( java.util.Set.of( bossId, clerkId ), group( application, "UnitMembers_" + unit.getId() ).getUsers() );
		assertEquals( java.util.Set.of( bossId ), group( application, "UnitMembers_" + parent.getId() ).getUsers() );
	}

	private static Group group( Application application, String name ) {
		return application.getAccessManager().getGroupByName( application.getClientId(), name );
	}

	/**
	 * The project plannings of a job become its job plannings, once however often it runs, and jobs
	 * are from then on planned by job plannings.
	 */
	@Test
	void movesProjectPlanningsToJobPlannings() throws Exception {
		Application application = TestServer.application();
		Document settings = application.getComponentOfType( Projectile.class ).getCustomization( "Projectile" );
		Document job = stored( application, "Job", "Number", "J-1" );
		Document employee = stored( application, "Employee", "Login", "planner" );
		Document planning = stored( application, "ProjectPlanning", "Job", job.createDocumentLink(), "Employee", employee.createDocumentLink(),
			"Date", new Value( new DateTime( 2026, 3, 2 ) ), "Time", new Value( 6.0 ) );
		Query ofJob = Query.create( false, "JobPlanning" );
		ofJob.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
		try {
			// Exactly one job planning must come out of the single project planning, even after
			// both steps have run.
			assertTrue( TestServer.updateStep( application, 179 ) );
			assertTrue( TestServer.updateStep( application, 182 ) );
			CollectionDocument jobPlannings = application.performQuery( ofJob );
			assertEquals( 1, jobPlannings.getDocumentCount() );
			assertEquals( 6.0, jobPlannings.getDocument( 0 ).doubleValue( "Time" ), 0.001 );
			assertEquals( employee.createDocumentLink(), jobPlannings.getDocument( 0 ).documentLinkValue( "Employee" ) );
			assertTrue( settings.booleanValue( "UseJobPlannings" ) );
			assertTrue( Job.getUseJobPlannings( application ) );
		} finally {
			// other tests plan jobs by project plannings, as the defaults have it
			settings.removeProperty( settings.getIndex( "UseJobPlannings" ), "Enabled" );
			settings.removeProperty( settings.getIndex( "UseJobPlannings" ), "Visible" );
			settings.removeValue( "UseJobPlannings" );
			Job.resetUseJobPlannings();
			application.getDefaultDatastore().delete( planning );
		}
	}

	/** A unit's single project issue goes into its list of project issues. */
	@Test
	void listsTheProjectIssueOfUnits() throws Exception {
		Application application = TestServer.application();
		template( application, "ProjectIssue" );
		template( application, "Unit", "ProjectIssue", "ProjectIssues" );
		// The issue link need not point to a stored document. The step only moves the link into
		// the list.
		DocumentLink issue = new DocumentLink( "ProjectIssue", "3" );
		Document unit = stored( application, "Unit", "ProjectIssue", issue );
		assertTrue( TestServer.updateStep( application, 181 ) );
		ValueList issues = reloaded( application, unit ).collectionValue( "ProjectIssues" );
		assertEquals( 1, issues.size() );
		assertEquals( issue, issues.getDocumentLink( 0 ) );
	}

	/** The planning configurations get the new columns after their number column, and the columns link back to them. */
	@Test
	void addsTheNewPlanningColumns() throws Exception {
		Application application = TestServer.application();
		List<Document> columns = new ArrayList<>();
		for( String name : new String[] { "Number", "Description", "Start", "End", "Duration", "Fixed" } ) {
			Document column = new Document( application, "ProjectPlanningColumn" );
			column.setId( name );
			application.getDefaultDatastore().store( column );
			columns.add( column );
		}
		ValueList held = new ValueList();
		held.add( columns.get( 0 ).createDocumentLink() );
		// Owner is never stored. The expected order below shows that the step keeps a link even
		// when its column does not exist.
		held.add( new DocumentLink( "ProjectPlanningColumn", "Owner" ) );
		held.add( columns.get( 3 ).createDocumentLink() );
		Document config = stored( application, "ProjectPlanning", "Columns", new Value( held ) );
		try {
			assertTrue( TestServer.updateStep( application, 184 ) );
			List<String> ids = new ArrayList<>();
			for( Value column : reloaded( application, config ).collectionValue( "Columns" ) ) {
				ids.add( column.documentLinkValue().getId() );
			}
			// The new columns go straight after Number. End, which was held already, is not added
			// again and keeps its place after Owner.
			assertEquals( List.of( "Number", "Description", "Start", "Duration", "Fixed", "Owner", "End" ), ids );
			assertTrue( reloaded( application, columns.get( 1 ) ).collectionValue( "Config" ).contains( new Value( config.createDocumentLink() ) ) );
			// End was in the list before the step, so it gets no link back to the configuration.
			// Only the columns the step added get one.
			assertTrue( reloaded( application, columns.get( 3 ) ).collectionValue( "Config" ).isNull() );
		} finally {
			application.getDefaultDatastore().delete( config );
			for( Document column : columns ) {
				application.getDefaultDatastore().delete( column );
			}
		}
	}

	/** Job numbers are checked again with the listeners off; they are on again afterwards and the jobs stay as they were. */
	@Test
	void checksTheJobNumbersAgain() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		Document first = stored( application, "Job", "Project", project.createDocumentLink(), "Number", "10" );
		// Both jobs share number 10 under one project. The check must leave both numbers
		// unchanged.
		Document second = stored( application, "Job", "Project", project.createDocumentLink(), "Number", "10" );
		try {
			// This step runs directly rather than through TestServer.updateStep, so the test can
			// check that the datastore actions are switched back on when it returns.
			new AutoUpdate( application, application.getComponentOfType( Projectile.class ) ).autoUpdate189();
			assertTrue( application.getDefaultDatastore().actionsActivated() );
		} finally {
			// The actions are switched on again even if the step throws, so that later tests do
			// not run against a datastore with its actions off.
			application.getDefaultDatastore().activateActions( true );
		}
		assertEquals( "10", reloaded( application, first ).stringValue( "Number" ) );
		assertEquals( "10", reloaded( application, second ).stringValue( "Number" ) );
	}
}
