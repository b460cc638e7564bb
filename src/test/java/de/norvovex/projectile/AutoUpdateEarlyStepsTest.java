package de.norvovex.projectile;

import static de.norvovex.projectile.TestServer.reloaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectWorkflow.ProjectWorkflowConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The early update steps: prices, roles, confirmations, profitability, dates and the workflow and condition configurations. */
class AutoUpdateEarlyStepsTest {

	/** The documents a test stored, taken away after it. */
	private final List<Document> made = new ArrayList<>();

	/** A document of the type stored, its fields given in pairs of name and value (a Value, text, number, flag or date). */
	private Document stored( Application application, String type, Object... values ) {
		// Recorded so takeAwayTheDocuments deletes it after the test, even when an assertion
		// fails.
		Document document = TestServer.stored( application, type, values );
		made.add( document );
		return document;
	}

	/** A template prototype of the type with the fields, empty. */
	private static Document prototype( Application application, String type, String... fields ) {
		Document prototype = new Document( application, type );
		for( String field : fields ) {
			// Each listed field is set so the template prototype has it.
			prototype.setValue( field, new Value( 0.0 ) );
		}
		return prototype;
	}

	@AfterEach
	void takeAwayTheDocuments() throws Exception {
		Application application = TestServer.application();
		// Actions are off so deletion calls no listeners. The finally turns them back on, because
		// later tests rely on them.
		application.getDefaultDatastore().activateActions( false );
		try {
			for( Document document : made ) {
				// Some steps delete the documents themselves (ProjectValid, the Figure daemon), so
				// only stored ones are deleted.
				if( application.getDefaultDatastore().contains( document.createDocumentLink() ) ) {
					application.getDefaultDatastore().delete( document );
				}
			}
		} finally {
			application.getDefaultDatastore().activateActions( true );
		}
	}

	/** Offer lines without a unit price whose price is computed get it from their external amount and hours; others keep theirs. */
	@Test
	void computesTheMissingUnitPricesOfOfferLines() throws Exception {
		Application application = TestServer.application();
		TestServer.withTemplates( () -> {
			// No unit price, and the field is disabled to mark the price as computed. Expected:
			// 380 / 4 hours = 95.
			Document computed = stored( application, "OfferLine", "UnitPrice", new Value( Value.NUMBER ), "Hours", 4.0, "AmountExternal", 380.0 );
			computed.setProperty( "UnitPrice", "Enabled", new Value( false ) );
			computed.saveQuietly();
			// Holds a unit price of 50 although 380 / 4 would give 95. It must keep the 50.
			Document priced = stored( application, "OfferLine", "UnitPrice", 50.0, "Hours", 4.0, "AmountExternal", 380.0 );
			assertTrue( TestServer.updateStep( application, 16 ) );
			assertEquals( 95.0, reloaded( application, computed ).doubleValue( "UnitPrice" ), 0.001 );
			assertEquals( 50.0, reloaded( application, priced ).doubleValue( "UnitPrice" ), 0.001 );
			return null;
		}, prototype( application, "OfferLine", "UnitPrice", "DailyPrice" ) );
	}

	/**
	 * The projects of billed foreign invoice lines are saved anew, so they compute their assessment
	 * data again; saving also adds a project's leader to its managers.
	 */
	@Test
	void savesTheProjectsOfBilledForeignInvoicesAnew() throws Exception {
		Application application = TestServer.application();
		Value leader = new Value( new DocumentLink( "Employee", "leader" ) );
		ValueList managers = new ValueList();
		managers.add( new DocumentLink( "Employee", "manager" ) );
		TestServer.withTemplates( () -> {
			// subprojects, behind the licence's count of top projects
			Value top = new Value( stored( application, "Project" ).createDocumentLink() );
			// Both projects have the leader outside their managers. Only the one with a billed
			// invoice line is saved anew, which adds the leader.
			Document billed = stored( application, "Project", "ParentProject", top, "ProjectLeader", leader, "ProjectManagers", new Value( managers ) );
			Document open = stored( application, "Project", "ParentProject", top, "ProjectLeader", leader, "ProjectManagers", new Value( managers ) );
			Document invoice = stored( application, "ForeignInvoice", "InvoiceStatus", "Billed" );
			stored( application, "ForeignInvoiceLine", "Invoice", new Value( invoice.createDocumentLink() ), "Project", new Value( billed.createDocumentLink() ) );
			// The open invoice's project must not be saved, so its managers stay as they are.
			Document draft = stored( application, "ForeignInvoice", "InvoiceStatus", "Open" );
			stored( application, "ForeignInvoiceLine", "Invoice", new Value( draft.createDocumentLink() ), "Project", new Value( open.createDocumentLink() ) );
			assertTrue( TestServer.updateStep( application, 22 ) );
			assertTrue( reloaded( application, billed ).collectionValue( "ProjectManagers" ).contains( leader ) );
			assertFalse( reloaded( application, open ).collectionValue( "ProjectManagers" ).contains( leader ) );
			return null;
		}, prototype( application, "Project", "Name", "CurrentForeignInvoiceAmountNetto" ) );
	}

	/** Profitability is the planned turnover over the cost planning, in percent above it; projects without cost planning keep theirs. */
	@Test
	void computesTheProfitabilityOfProjects() throws Exception {
		Application application = TestServer.application();
		// The job plans 10 hours at 15, a turnover of 150. Against a cost planning of 100 that is
		// (150 − 100) / 100 = 50 percent.
		Document planned = stored( application, "Project", "ProjectCostPlanning", 100.0, "Profitability", 0.0 );
		// A cost planning of 0 gives no base to compute from, so the step leaves the 7.
		Document unplanned = stored( application, "Project", "ProjectCostPlanning", 0.0, "Profitability", 7.0 );
		stored( application, "Job", "Project", new Value( planned.createDocumentLink() ), "EstimatedTime", 10.0, "ExternalPrice", 15.0 );
		assertTrue( TestServer.updateStep( application, 31 ) );
		assertEquals( 50.0, reloaded( application, planned ).doubleValue( "Profitability" ), 0.001 );
		assertEquals( 7.0, reloaded( application, unplanned ).doubleValue( "Profitability" ), 0.001 );
	}

	/** The booking dates of time account changes keep their day only. */
	@Test
	void keepsTheDayOfBookingDates() throws Exception {
		Application application = TestServer.application();
		DateTime booked = new DateTime( 2026, 3, 2 );
		// 10:00 on the booking day. The step must cut this back to midnight of the same day.
		booked.add( Calendar.HOUR_OF_DAY, 10 );
		Document change = stored( application, "EmployeeTimeAccountChange", "BookingDate", booked );
		assertTrue( TestServer.updateStep( application, 33 ) );
		assertEquals( new DateTime( 2026, 3, 2 ).getTime(), reloaded( application, change ).dateTimeValue( "BookingDate" ).getTime() );
	}

	/** The workflow and condition configurations, queries and project transitions get the fields their templates added. */
	@Test
	void bringsTheConfigurationsInLineWithTheirTemplates() throws Exception {
		Application application = TestServer.application();
		TestServer.withTemplates( () -> {
			Document group = stored( application, "WorkflowGroup", "Name", "g" );
			Document condition = stored( application, "ConditionConfig", "Name", "c" );
			Document query = stored( application, "IDQLQuery", "Name", "q" );
			Document transition = stored( application, "ProjectTransition", "Name", "t" );
			// Each step is run after checking that the next type is still unchanged. This proves
			// each step adds the field only to its own type: 36 conditions, 35 groups, 51 queries,
			// 54 transitions.
			assertTrue( TestServer.updateStep( application, 36 ) );
			assertTrue( reloaded( application, condition ).hasValue( "Added" ) );
			assertFalse( reloaded( application, group ).hasValue( "Added" ) );
			assertTrue( TestServer.updateStep( application, 35 ) );
			assertTrue( reloaded( application, group ).hasValue( "Added" ) );
			assertFalse( reloaded( application, query ).hasValue( "Added" ) );
			assertTrue( TestServer.updateStep( application, 51 ) );
			assertTrue( reloaded( application, query ).hasValue( "Added" ) );
			assertFalse( reloaded( application, transition ).hasValue( "Added" ) );
			assertTrue( TestServer.updateStep( application, 54 ) );
			assertTrue( reloaded( application, transition ).hasValue( "Added" ) );
			return null;
		}, prototype( application, "WorkflowGroup", "Name", "Added" ), prototype( application, "ConditionConfig", "Name", "Added" ),
			prototype( application, "IDQLQuery", "Name", "Added" ), prototype( application, "ProjectTransition", "Name", "Added" ) );
	}

	/** An empty project workflow gets the transitions of the configuration; one that has transitions keeps them. */
	@Test
	void givesTheProjectWorkflowItsTransitions() throws Exception {
		Application application = TestServer.application();
		ProjectWorkflowConfig config = application.getComponentOfType( ProjectWorkflowConfig.class );
		try {
			Document open = stored( application, "ProjectTransition", "Name", "open" );
			Document close = stored( application, "ProjectTransition", "Name", "close" );
			// The workflow takes the transitions in the order they were stored.
			assertTrue( TestServer.updateStep( application, 40 ) );
			assertEquals( Arrays.asList( new Value( open.createDocumentLink() ), new Value( close.createDocumentLink() ) ),
				new ArrayList<>( config.getTransitions() ) );
			Document workflow = application.performQuery( Query.create( false, "ProjectWorkflowConfig" ) ).getDocument( 0 );
			assertEquals( 2, workflow.collectionValue( "Transitions" ).size() );
			// The workflow is no longer empty, so a rerun must not add this third transition.
			stored( application, "ProjectTransition", "Name", "reopen" );
			assertTrue( TestServer.updateStep( application, 40 ) );
			assertEquals( 2, config.getTransitions().size() );
		} finally {
			// Emptied again so other tests find the workflow without transitions.
			config.setTransitions( new ArrayList<>() );
			config.save();
		}
	}

	/** The condition ProjectValid is deleted, other conditions stay. */
	@Test
	void deletesTheConditionProjectValid() throws Exception {
		Application application = TestServer.application();
		Document valid = new Document( application, "ConditionConfig" );
		// The step finds the condition by this id, not by name.
		valid.setId( "ProjectValid" );
		valid.saveQuietly();
		made.add( valid );
		Document other = stored( application, "ConditionConfig", "Name", "other" );
		assertTrue( TestServer.updateStep( application, 46 ) );
		assertFalse( application.getDefaultDatastore().contains( valid.createDocumentLink() ) );
		assertTrue( application.getDefaultDatastore().contains( other.createDocumentLink() ) );
	}

	/** Reports lose their properties of the old actions (Action_00n__name); other properties stay. */
	@Test
	void dropsTheOldActionPropertiesOfReports() throws Exception {
		Application application = TestServer.application();
		Document report = new Document( application, "Report" );
		// A one-digit number, no number and a two-digit number. Only the last, Action_010, stays.
		report.setProperty( "Action_001__Print", "print" );
		report.setProperty( "Action_00__Mail", "mail" );
		report.setProperty( "Action_010__Fax", "fax" );
		report.setProperty( "Title", "Sales" );
		report.saveQuietly();
		made.add( report );
		assertTrue( TestServer.updateStep( application, 47 ) );
		Document migrated = reloaded( application, report );
		assertNull( migrated.getProperty( "Action_001__Print" ) );
		assertNull( migrated.getProperty( "Action_00__Mail" ) );
		assertEquals( "fax", migrated.getProperty( "Action_010__Fax" ).stringValue() );
		assertEquals( "Sales", migrated.getProperty( "Title" ).stringValue() );
	}

	/** Links of the workflow configurations into the old Config datastore lead into WorkflowConfig; field properties but IsKey and Type go. */
	@Test
	void repairsTheLinksAndPropertiesOfWorkflowConfigurations() throws Exception {
		Application application = TestServer.application();
		// The link points into the old Config datastore and must be moved to WorkflowConfig.
		Document workflow = stored( application, "WorkflowConfig", "Ballots1", new Value( new DocumentLink( "Config", "BallotConfig", "b1" ) ),
			"Name", "w" );
		// Visible is dropped, while the Type property set next is kept.
		workflow.setProperty( "Name", "Visible", new Value( false ) );
		workflow.setProperty( "Name", "Type", new Value( "STRING" ) );
		workflow.saveQuietly();
		ValueList voters = new ValueList();
		// Links inside a list field are repaired too, as the last assertion checks.
		voters.add( new Value( new DocumentLink( "Config", "Employee", "e1" ) ) );
		Document ballot = stored( application, "BallotConfig", "Voters", new Value( voters ) );
		assertTrue( TestServer.updateStep( application, 52 ) );
		Document repaired = reloaded( application, workflow );
		assertEquals( "WorkflowConfig", repaired.documentLinkValue( "Ballots1" ).getDatastore() );
		assertNull( repaired.getProperty( "Name", "Visible" ) );
		assertEquals( "STRING", repaired.getProperty( "Name", "Type" ).stringValue() );
		assertEquals( "WorkflowConfig", reloaded( application, ballot ).collectionValue( "Voters" ).get( 0 ).documentLinkValue().getDatastore() );
	}

	/** The compound flag of conditions becomes an operator: 1 AND, 0 or none OR; the field is typed as text. */
	@Test
	void turnsTheCompoundFlagOfConditionsIntoAnOperator() throws Exception {
		Application application = TestServer.application();
		// "1" becomes AND, "0" becomes OR, and a condition without the field becomes OR as well.
		Document and = stored( application, "ConditionConfig", "CompoundAnd", "1" );
		Document or = stored( application, "ConditionConfig", "CompoundAnd", "0" );
		Document none = stored( application, "ConditionConfig", "Name", "none" );
		assertTrue( TestServer.updateStep( application, 53 ) );
		assertEquals( "AND", reloaded( application, and ).stringValue( "CompoundAnd" ) );
		assertEquals( "OR", reloaded( application, or ).stringValue( "CompoundAnd" ) );
		assertEquals( "OR", reloaded( application, none ).stringValue( "CompoundAnd" ) );
		assertEquals( "STRING", reloaded( application, and ).getProperty( "CompoundAnd", "Type" ).stringValue() );
	}

	/** The configuration of the figure daemon is deleted. */
	@Test
	void deletesTheFigureDaemon() throws Exception {
		Application application = TestServer.application();
		Document daemon = new Document( application, "Daemon" );
		daemon.setId( "Figure" );
		daemon.saveQuietly();
		made.add( daemon );
		assertTrue( TestServer.updateStep( application, 60 ) );
		assertFalse( application.getDefaultDatastore().contains( daemon.createDocumentLink() ) );
	}

	/** Unconfirmed headers get the status No Confirmation; confirmed ones keep theirs. */
	@Test
	void marksHeadersWithoutStatusUnconfirmed() throws Exception {
		Application application = TestServer.application();
		TestServer.withTemplates( () -> {
			Document unconfirmed = stored( application, "ConfirmationHeader", "ConfirmationStatus", "" );
			Document signed = stored( application, "ConfirmationHeader", "ConfirmationStatus", "Signed" );
			assertTrue( TestServer.updateStep( application, 29 ) );
			assertEquals( "No Confirmation", reloaded( application, unconfirmed ).stringValue( "ConfirmationStatus" ) );
			assertEquals( "Signed", reloaded( application, signed ).stringValue( "ConfirmationStatus" ) );
			return null;
		}, prototype( application, "ConfirmationHeader", "ConfirmationStatus" ) );
	}

	/**
	 * Employees get the role of their user group as default role, the listed user groups become
	 * roles, the static collection of them goes, and the installation's default role becomes the
	 * employees' role.
	 */
	@Test
	void makesTheUserGroupsRoles() throws Exception {
		Application application = TestServer.application();
		AccessManager accessManager = application.getAccessManager();
		// Both groups are made under client "0". Employee is the group the installation's default
		// role must point to.
		Group consultants = AccessUtils.assureGroup( accessManager, "0", "Consultants" );
		Group employees = AccessUtils.assureGroup( accessManager, "0", "Employee" );
		ValueList usergroups = new ValueList();
		usergroups.add( "Consultants" );
		// Only the user groups listed in this collection become roles.
		application.getCollectionManager().setCollection( "Usergroups", usergroups );
		Document defaults = ConfigDatastore.readConfigDocument( "Projectile", "Default" );
		Value defaultRole = defaults.getValue( "DefaultRole" );
		// Emptied so the assertion shows the step setting it to the Employee group. The old value
		// is put back in finally.
		defaults.setValue( "DefaultRole", new Value( Value.DOCUMENT_LINK ) );
		Path collection = Paths.get( "config/collections/Collection_Usergroups.xml" );
		Files.createDirectories( collection.getParent() );
		// The file must exist so the assertion can show the step deleting it.
		Files.createFile( collection );
		try {
			Document consultant = stored( application, "Employee", "Login", "kai", "Usergroup", "Consultants" );
			// Nobody is not in the Usergroups collection, so this employee gets no default role.
			Document stray = stored( application, "Employee", "Login", "ute", "Usergroup", "Nobody" );
			assertTrue( TestServer.updateStep( application, 24 ) );
			DocumentLink role = new DocumentLink( "Rights", "Group", String.valueOf( consultants.getId() ) );
			assertEquals( role, reloaded( application, consultant ).documentLinkValue( "DefaultRole" ) );
			assertTrue( reloaded( application, stray ).getValue( "DefaultRole" ).isNull() );
			assertTrue( application.getDocument( role ).booleanValue( "IsRole" ) );
			assertFalse( Files.exists( collection ) );
			assertEquals( new DocumentLink( "Rights", "Group", String.valueOf( employees.getId() ) ), defaults.documentLinkValue( "DefaultRole" ) );
			// The role document and the users the step made for the employee are taken away after
			// the test as well.
			made.add( application.getDocument( role ) );
			Query users = Query.create( false, "User" );
			users.add( Query.exp( "Employee", "=", new Value( consultant.createDocumentLink() ) ) );
			made.addAll( application.performQuery( users ).getDocuments() );
		} finally {
			defaults.setValue( "DefaultRole", defaultRole );
			application.getCollectionManager().remove( "Usergroups" );
			accessManager.removeGroup( "0", "Consultants" );
			accessManager.removeGroup( "0", "Employee" );
			Files.deleteIfExists( collection );
			Files.deleteIfExists( collection.getParent() );
			Files.deleteIfExists( collection.getParent().getParent() );
		}
	}
}
