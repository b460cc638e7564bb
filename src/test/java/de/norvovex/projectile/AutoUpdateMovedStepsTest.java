package de.norvovex.projectile;

import static de.norvovex.projectile.TestServer.stored;
import static de.norvovex.projectile.TestServer.reloaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.util.DateTime;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The update steps moved in from the pieces: each sets up the data it converts, runs and reads the datastore. */
class AutoUpdateMovedStepsTest {

	/** The templates the running test gives the installation; none between tests. */
	private static final List<DocumentTemplate> given = new ArrayList<>();

	static {
		// The factory is registered once for the class. At every Templates.load() it supplies the
		// templates in given, which is empty between tests.
		Templates.addFactory( new TemplateFactory( "AutoUpdateMovedStepsTest" ) {
			@Override
			public java.util.Collection<DocumentTemplate> create() {
				// It returns a copy, so clearing given later does not empty templates already
				// made.
				return new ArrayList<>( given );
			}
		} );
	}

	interface Body {
		void run() throws Exception;
	}

	/**
	 * Runs the body while the installation has templates of the type with the fields (type, field,
	 * field, ..., next template after "|"); the templates loaded before come back afterwards.
	 */
	@SuppressWarnings( "unchecked" )
	private static void withTemplates( Application application, Body body, String... fields ) throws Exception {
		// The loaded templates live in a private static map of Templates, which is saved here and
		// refilled by hand afterwards.
		Field loaded = Templates.class.getDeclaredField( "templates" );
		loaded.setAccessible( true );
		Map<String, DocumentTemplate> templates = (Map<String, DocumentTemplate>) loaded.get( null );
		// The copy is taken before loading, because Templates.load() changes this same map.
		Map<String, DocumentTemplate> before = new HashMap<>( templates );
		Document template = null;
		// The first string, and each one after "|", names a type; the strings that follow name its
		// fields, each given an empty Value. For example, "ProjectChart", "ChartDescription", "|",
		// "GanttChart", "ChartDescription" makes two templates with one field each. A "|" at the
		// start or right after another "|" is taken as a type name.
		for( String field : fields ) {
			if( template == null ) {
				// The template document is never stored; it exists only among the installation's
				// templates.
				template = new Document( application, field );
				given.add( new DocumentBasedTemplate( template, "Default", false ) );
			} else if( field.equals( "|" ) ) {
				template = null;
			} else {
				template.setValue( field, new Value() );
			}
		}
		try {
			Templates.load();
			body.run();
		} finally {
			// given is cleared and the map put back without loading again, so the next test sees
			// the templates from before.
			given.clear();
			templates.clear();
			templates.putAll( before );
		}
	}

	/** Gives the field back the value it had, or takes it away when it had none (null). */
	private static void restore( Document document, String field, Value value ) {
		// null stands for a field the document did not have, as the callers record it.
		if( value != null ) {
			document.setValue( field, value );
		} else {
			document.removeValue( field );
		}
	}

	private static Value link( Document document ) {
		return new Value( document.createDocumentLink() );
	}

	/** The workflow configurations' names lose their collection. */
	@Test
	void removesTheCollectionOfTheWorkflowNames() throws Exception {
		Application application = TestServer.application();
		Document config = new Document( application, "WorkflowConfig" );
		config.setValue( "Name", new Value( "Approval" ) );
		config.setProperty( "Name", "Collection", new Value( "Workflows" ) );
		config.saveQuietly();
		// This is checked before the step, so the null afterwards shows the step's work rather
		// than a property lost on storing.
		assertEquals( "Workflows", reloaded( application, config ).getProperty( "Name", "Collection" ).stringValue() );

		assertTrue( TestServer.updateStep( application, 111 ) );
		assertNull( reloaded( application, config ).getProperty( "Name", "Collection" ) );
	}

	/** Invoice lines without an employee take their job's; the quantity unit comes from the printing settings of the source's kind. */
	@Test
	void fillsTheInvoiceLinesEmployeeAndUnitFromTheSource() throws Exception {
		Application application = TestServer.application();
		Document employee = stored( application, "Employee", "Login", "lea" );
		Document job = stored( application, "Job", "Employee", employee );
		Document line = stored( application, "InvoiceLine", "Source", job, "Employee", new Value( Value.DOCUMENT_LINK ), "QuantityUnit",
			new Value( Value.STRING ) );
		Document printing = ConfigDatastore.getInstance().getConfigDocument( "PrintingSettings", "Default" );
		// The value is copied while present and null when absent, so restore() can take the field
		// away again.
		Value unit = printing.hasValue( "UnitJob" ) ? new Value( printing.getValue( "UnitJob" ) ) : null;
		printing.setValue( "UnitJob", new Value( "h" ) );
		try {
			withTemplates( application, () -> {
				assertTrue( TestServer.updateStep( application, 112 ) );
				assertEquals( employee.createDocumentLink(), reloaded( application, line ).documentLinkValue( "Employee" ) );
				// Step 115 reads the unit for the source's kind, a Job here, from UnitJob.
				assertTrue( TestServer.updateStep( application, 115 ) );
				assertEquals( "h", reloaded( application, line ).stringValue( "QuantityUnit" ) );
			}, "InvoiceLine", "Employee", "QuantityUnit" );
		} finally {
			// other tests read the printing settings as the defaults made them
			restore( printing, "UnitJob", unit );
		}
	}

	/** A line whose sum without trade discount is 0 gets its edit fields computed; then every line keeps its original hours and price. */
	@Test
	void computesTheInvoiceLinesEditFields() throws Exception {
		Application application = TestServer.application();
		Object[] fields = { "Hours", 3.0, "UnitPrice", 50.0, "TradeDiscount", 10.0, "TradeDiscountAbs", 0.0, "UnitPriceDiscount",
			new Value( Value.NUMBER ), "HoursOriginal", new Value( Value.NUMBER ), "UnitPriceOriginal", new Value( Value.NUMBER ) };
		// Both lines share the same fields and differ only in SumWOTradeDiscount. The 0.0 line is
		// the one step 133 computes; the 99.0 line it leaves alone.
		Document unsummed = stored( application, "InvoiceLine", append( fields, "SumWOTradeDiscount", 0.0 ) );
		Document summed = stored( application, "InvoiceLine", append( fields, "SumWOTradeDiscount", 99.0 ) );

		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 133 ) ), "InvoiceLine", "SumWOTradeDiscount" );
		Document computed = reloaded( application, unsummed );
		// 3 hours at 50.0 give 150.0 as both sum and external amount, and 50.0 less the 10 % trade
		// discount gives 45.0.
		assertEquals( 150.0, computed.doubleValue( "SumWOTradeDiscount" ), 0.001 );
		assertEquals( 150.0, computed.doubleValue( "AmountExternal" ), 0.001 );
		assertEquals( 45.0, computed.doubleValue( "UnitPriceDiscount" ), 0.001 );
		assertEquals( 3.0, computed.doubleValue( "HoursOriginal" ), 0.001 );
		// The summed line still has an empty HoursOriginal after step 133.
		assertTrue( reloaded( application, summed ).getValue( "HoursOriginal" ).isNull() );

		// Step 117 fills the originals of every line, including the summed one.
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 117 ) ), "InvoiceLine", "HoursOriginal", "UnitPriceOriginal" );
		assertEquals( 3.0, reloaded( application, summed ).doubleValue( "HoursOriginal" ), 0.001 );
		assertEquals( 50.0, reloaded( application, summed ).doubleValue( "UnitPriceOriginal" ), 0.001 );
	}

	private static Object[] append( Object[] values, Object... more ) {
		// The copy is padded with null to the full length and then filled with the extra values;
		// the input array stays unchanged.
		Object[] all = java.util.Arrays.copyOf( values, values.length + more.length );
		System.arraycopy( more, 0, all, values.length, more.length );
		return all;
	}

	/** A project's year is that of its planned begin; a project without one keeps its year. */
	@Test
	void setsTheProjectsYearFromThePlannedBegin() throws Exception {
		Application application = TestServer.application();
		Document planned = stored( application, "Project", "ProjectBeginDatePlanning", new Value( new DateTime( 2021, 3, 4 ) ) );
		Document unplanned = stored( application, "Project", "Year", new Value( 2019 ) );
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 113 ) ), "Project", "Year" );
		// The year 2021 comes from the planned begin; the unplanned project keeps its 2019.
		assertEquals( 2021, reloaded( application, planned ).intValue( "Year" ) );
		assertEquals( 2019, reloaded( application, unplanned ).intValue( "Year" ) );
	}

	/** Saving the travel headers again spreads their daily allowances over their travels by duration. */
	@Test
	void resavesTheTravelHeaders() throws Exception {
		Application application = TestServer.application();
		Document travel = stored( application, "Travel", "TimeBegin", new Value( new DateTime( 2024, 5, 6 ) ), "TimeEnd",
			new Value( new DateTime( new DateTime( 2024, 5, 6 ).getTime().getTime() + 12 * 3600000L ) ), "CateringExpenses", 0.0 );
		Document header = stored( application, "TravelHeader", "TimeBegin", new Value( new DateTime( 2024, 5, 6 ) ), "TimeEnd",
			new Value( new DateTime( 2024, 5, 8 ) ), "DailyAllowancesTotal", 100.0, "Total", 0.0 );
		header.collectionValue( "Travels" ).add( travel.createDocumentLink() );
		header.saveQuietly();
		withTemplates( application, () -> {
			assertTrue( TestServer.updateStep( application, 114 ) );
			// 25.0 of the header's 100.0 allowances fall on this travel.
			assertEquals( 25.0, reloaded( application, travel ).doubleValue( "CateringExpenses" ), 0.001 );
			// The travel is saved again before step 121, which then gives the same 25.0.
			travel.saveQuietly();
			assertTrue( TestServer.updateStep( application, 121 ) );
			assertEquals( 25.0, reloaded( application, travel ).doubleValue( "CateringExpenses" ), 0.001 );
		}, "TravelHeader", "Travels" );
	}

	/** A chart's description is built from its name (for the chart types that show it) and its description. */
	@Test
	void buildsTheChartsDescriptions() throws Exception {
		Application application = TestServer.application();
		Document projectChart = stored( application, "ProjectChart", "Name", "Costs", "Description", "by month" );
		Document ganttChart = stored( application, "GanttChart", "Name", "Plan", "Description", "2024" );
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 119 ) ), "ProjectChart", "ChartDescription", "|", "GanttChart",
			"ChartDescription" );
		assertEquals( "Costs by month", reloaded( application, projectChart ).stringValue( "ChartDescription" ) );
		// GanttChart leaves out the name but keeps the separating space, hence " 2024".
		assertEquals( " 2024", reloaded( application, ganttChart ).stringValue( "ChartDescription" ) );
	}

	/** Steps 123 and 129 repeat the conversion of the target time flag into a mode. */
	@Test
	void repeatsTheTargetTimeConversion() throws Exception {
		Application application = TestServer.application();
		Document settings = application.getComponentOfType( Projectile.class ).getCustomization( "Projectile" );
		Value mode = settings.getValue( "TargetTimeExcessMode" );
		Value prevent = settings.getValue( "PreventTargetTimeExcess" );
		try {
			// The mode is removed before each step, so the mode read afterwards is the one the
			// step set.
			settings.removeValue( "TargetTimeExcessMode" );
			settings.setValue( "PreventTargetTimeExcess", new Value( false ) );
			assertTrue( TestServer.updateStep( application, 123 ) );
			// An unset prevent flag becomes mode 1 here, and a set one becomes mode 2 below.
			assertEquals( 1, settings.intValue( "TargetTimeExcessMode" ) );
			settings.removeValue( "TargetTimeExcessMode" );
			settings.setValue( "PreventTargetTimeExcess", new Value( true ) );
			assertTrue( TestServer.updateStep( application, 129 ) );
			assertEquals( 2, settings.intValue( "TargetTimeExcessMode" ) );
		} finally {
			// other tests read the settings as the defaults made them
			settings.setValue( "TargetTimeExcessMode", mode );
			settings.setValue( "PreventTargetTimeExcess", prevent );
		}
	}

	/** An empty list of groups with unfettered view on absences gets all roles; a filled one stays. */
	@Test
	void givesAllRolesTheUnfetteredViewOnAbsences() throws Exception {
		Application application = TestServer.application();
		// Only groups with IsRole true are added to an empty list.
		Document role = stored( application, "Group", "IsRole", new Value( true ) );
		Document group = stored( application, "Group", "IsRole", new Value( false ) );
		Document defaults = ConfigDatastore.getInstance().getConfigDocument( "Projectile", "Default" );
		Value groups = defaults.hasValue( "GroupUnfetteredViewOnAbsences" ) ? new Value( defaults.getValue( "GroupUnfetteredViewOnAbsences" ) ) : null;
		try {
			defaults.setValue( "GroupUnfetteredViewOnAbsences", new Value( Value.COLLECTION ) );
			assertTrue( TestServer.updateStep( application, 125 ) );
			ValueList roles = defaults.collectionValue( "GroupUnfetteredViewOnAbsences" );
			assertTrue( roles.contains( link( role ) ) );
			assertFalse( roles.contains( link( group ) ) );

			ValueList kept = new ValueList();
			kept.add( group.createDocumentLink() );
			defaults.setValue( "GroupUnfetteredViewOnAbsences", kept );
			// A list that already has an entry, here a group that is no role, is kept as it is:
			// one entry after the step.
			assertTrue( TestServer.updateStep( application, 125 ) );
			assertEquals( 1, defaults.collectionValue( "GroupUnfetteredViewOnAbsences" ).size() );
		} finally {
			// other tests read the defaults and the groups as they were
			restore( defaults, "GroupUnfetteredViewOnAbsences", groups );
			application.getDefaultDatastore().delete( role );
			application.getDefaultDatastore().delete( group );
		}
	}

	/** Employees without a locale get the German one. */
	@Test
	void setsTheGermanLocale() throws Exception {
		Application application = TestServer.application();
		// an employee of a name, short name and login of its own, as its listener checks
		Document without = stored( application, "Employee", "Login", "noa.locale", "Employee", "noa.locale", "FirstName", "Noa", "Name",
			"Locale-Update", "Locale", new Value( Value.STRING ) );
		Document with = stored( application, "Employee", "Login", "ian", "Locale", "en_GB" );
		assertTrue( TestServer.updateStep( application, 128 ) );
		assertEquals( "de_DE", reloaded( application, without ).stringValue( "Locale" ) );
		// A locale that is already set stays.
		assertEquals( "en_GB", reloaded( application, with ).stringValue( "Locale" ) );
	}

	/** A contract position's new position field takes the old one's value unless it is filled. */
	@Test
	void copiesTheContractPositions() throws Exception {
		Application application = TestServer.application();
		Document empty = stored( application, "ContractPosition", "Position", "A", "Position2", new Value( Value.STRING ) );
		Document filled = stored( application, "ContractPosition", "Position", "A", "Position2", "B" );
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 132 ) ), "ContractPosition", "Position", "Position2" );
		assertEquals( "A", reloaded( application, empty ).stringValue( "Position2" ) );
		// A Position2 that is already filled is kept.
		assertEquals( "B", reloaded( application, filled ).stringValue( "Position2" ) );
	}

	/** Time account changes without a unit get days for vacation, hours else; a set unit stays. */
	@Test
	void setsTheUnitOfTheTimeAccountChanges() throws Exception {
		Application application = TestServer.application();
		Document vacation = stored( application, "EmployeeTimeAccountChange", "EmployeeTimeAccountChangeType", "Vacation", "Unit",
			new Value( Value.STRING ) );
		Document overtime = stored( application, "EmployeeTimeAccountChange", "EmployeeTimeAccountChangeType", "Overtime", "Unit",
			new Value( Value.STRING ) );
		// A unit that is already set stays, even on a vacation change, which would otherwise get
		// d.
		Document set = stored( application, "EmployeeTimeAccountChange", "EmployeeTimeAccountChangeType", "Vacation", "Unit", "h" );
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 137 ) ), "EmployeeTimeAccountChange", "Unit" );
		assertEquals( "d", reloaded( application, vacation ).stringValue( "Unit" ) );
		assertEquals( "h", reloaded( application, overtime ).stringValue( "Unit" ) );
		assertEquals( "h", reloaded( application, set ).stringValue( "Unit" ) );
	}

	/** A project takes its customer's organisation unit, cost center and forwarding address. */
	@Test
	void copiesTheCustomersFieldsIntoTheProjects() throws Exception {
		Application application = TestServer.application();
		Document customer = stored( application, "Customer", "OrganisationsUnit", "Sales", "CostCenterCustomer", "CC1", "ForwardingAddress",
			"Dock 4" );
		Document project = stored( application, "Project", "Customer", customer );
		// The template names only OrganisationsUnit, yet all three fields are copied.
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 138 ) ), "Customer", "OrganisationsUnit" );
		Document copied = reloaded( application, project );
		assertEquals( "Sales", copied.stringValue( "OrganisationsUnit" ) );
		assertEquals( "CC1", copied.stringValue( "CostCenterCustomer" ) );
		assertEquals( "Dock 4", copied.stringValue( "ForwardingAddress" ) );
	}

	/** A project risk gets its project's manager and team groups as relatives and friends. */
	@Test
	void recreatesTheRightsOfTheProjectRisks() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		Document report = stored( application, "ProjectReport", "Project", project );
		Document risk = stored( application, "ProjectRisk", "ProjectReport", report );
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 140 ) ), "ProjectRisk", "ProjectReport" );
		Document stored = reloaded( application, risk );
		// The group names are built from the project id in client "0". The relatives get the
		// manager group and the friends get the team group.
		assertEquals( application.getAccessManager().getGroupByName( "0", "ProjectManagers_" + project.getId() ).getId(),
			stored.getAccessRights().getRelatives() );
		assertEquals( application.getAccessManager().getGroupByName( "0", "ProjectTeam_" + project.getId() ).getId(),
			stored.getAccessRights().getFriends() );
	}

	/** The gross margin of offer and confirmation lines goes back to its initial value, none here. */
	@Test
	void initializesTheGrossMargins() throws Exception {
		Application application = TestServer.application();
		Document offerLine = stored( application, "OfferLine", "GrossMargin", 5.0 );
		Document confirmationLine = stored( application, "ConfirmationLine", "GrossMargin", 7.0 );
		assertTrue( TestServer.updateStep( application, 141 ) );
		assertTrue( reloaded( application, offerLine ).getValue( "GrossMargin" ).isNull() );
		assertTrue( reloaded( application, confirmationLine ).getValue( "GrossMargin" ).isNull() );
	}

	/** An action's single contact is added to its contacts. */
	@Test
	void addsTheContactToTheContacts() throws Exception {
		Application application = TestServer.application();
		Document contact = stored( application, "Contact", "Name", "Ada" );
		Document other = stored( application, "Contact", "Name", "Bo" );
		Document action = stored( application, "Action", "Contact", contact );
		action.collectionValue( "Contacts" ).add( other.createDocumentLink() );
		action.saveQuietly();
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 142 ) ), "Action", "Contact", "Contacts" );
		ValueList contacts = reloaded( application, action ).collectionValue( "Contacts" );
		// The result has two contacts: the other contact stays and the single contact joins it.
		assertEquals( 2, contacts.size() );
		assertTrue( contacts.contains( link( contact ) ) );
	}

	/** A foreign invoice line is to be billed exactly when its invoice is billed. */
	@Test
	void setsTheForeignInvoiceLinesToBeBilled() throws Exception {
		Application application = TestServer.application();
		Document billed = stored( application, "InvoiceHeader", "InvoiceStatus", "Billed" );
		Document open = stored( application, "InvoiceHeader", "InvoiceStatus", "Open" );
		Document toBill = stored( application, "ForeignInvoiceLine", "Invoice", billed, "ToBeBilled", new Value( false ) );
		Document notToBill = stored( application, "ForeignInvoiceLine", "Invoice", open, "ToBeBilled", new Value( true ) );
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 143 ) ), "ForeignInvoiceLine", "Opa", "ToBeBilled" );
		// The flag follows the invoice status both ways: false becomes true under the billed
		// invoice, and true becomes false under the open one.
		assertTrue( reloaded( application, toBill ).booleanValue( "ToBeBilled" ) );
		assertFalse( reloaded( application, notToBill ).booleanValue( "ToBeBilled" ) );
	}

	/** Active projects are saved again, so their listener adds the project leader to the managers; others stay. */
	@Test
	void updatesTheActiveProjects() throws Exception {
		Application application = TestServer.application();
		Document manager = stored( application, "Employee", "Login", "max" );
		Document leader = stored( application, "Employee", "Login", "pia" );
		// sub projects of the same priority as their parent, behind the licence's count of top projects
		Document top = stored( application, "Project", "Priority", new Value( 1 ) );
		Document active = stored( application, "Project", "ParentProject", top, "Priority", new Value( 1 ), "Active", "Active", "ProjectLeader",
			leader );
		Document closed = stored( application, "Project", "ParentProject", top, "Priority", new Value( 1 ), "Active", "Closed", "ProjectLeader",
			leader );
		// The leader must not be a manager after these saves, or the check on the closed project
		// would prove nothing.
		for( Document project : new Document[] { active, closed } ) {
			project.collectionValue( "ProjectManagers" ).add( manager.createDocumentLink() );
			project.saveQuietly();
		}
		assertTrue( TestServer.updateStep( application, 145 ) );
		assertTrue( reloaded( application, active ).collectionValue( "ProjectManagers" ).contains( link( leader ) ) );
		assertFalse( reloaded( application, closed ).collectionValue( "ProjectManagers" ).contains( link( leader ) ) );
	}

	/** Time bits with assessable time are marked for the report. */
	@Test
	void marksTheAssessableTimeBitsForTheReport() throws Exception {
		Application application = TestServer.application();
		// 2.0 assessable hours mark the bit, while 0.0 leaves Report false.
		Document assessable = stored( application, "TimeBit", "AssessableTime", 2.0, "Report", new Value( false ) );
		Document free = stored( application, "TimeBit", "AssessableTime", 0.0, "Report", new Value( false ) );
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 150 ) ), "TimeBit", "Report" );
		assertTrue( reloaded( application, assessable ).booleanValue( "Report" ) );
		assertFalse( reloaded( application, free ).booleanValue( "Report" ) );
	}

	/** A job keeps its project's top project. */
	@Test
	void persistsTheTopProjectInTheJobs() throws Exception {
		Application application = TestServer.application();
		Document top = TestServer.topProject( application );
		// The project holds its top project, and the job takes it from there.
		Document project = stored( application, "Project", "ParentProject", top, "TopProject", top );
		Document job = stored( application, "Job", "Project", project, "TopProject", new Value( Value.DOCUMENT_LINK ) );
		assertTrue( TestServer.updateStep( application, 152 ) );
		assertEquals( top.createDocumentLink(), reloaded( application, job ).documentLinkValue( "TopProject" ) );
	}

	/** The project table's columns become planning columns of the project planning, with their visibility by level. */
	@Test
	void movesTheProjectTableColumnsToTheProjectPlanning() throws Exception {
		Application application = TestServer.application();
		Document table = ConfigDatastore.getInstance().getConfigDocument( "ProjectTable", "Default" );
		Map<String, Value> held = new HashMap<>();
		String[] lists = { "Project", "Process", "Job", "Milestone", "ProjectVisible", "ProcessVisible", "JobVisible", "MilestoneVisible",
			"ProjectEditable", "ProcessEditable", "JobEditable", "MilestoneEditable", "RowHeight" };
		// Every list of the table is emptied first with its value kept, so only the entries set
		// below are moved.
		for( String list : lists ) {
			if( table.hasValue( list ) ) {
				held.put( list, new Value( table.getValue( list ) ) );
			}
			table.setValue( list, new ValueList() );
		}
		Document planning = new Document( application, "ProjectPlanning" );
		// The planning with id 0 starts with RowHeight 20 and no columns, and the step overwrites
		// the height with the table's 24.
		planning.setId( "0" );
		planning.setValue( "RowHeight", new Value( 20 ) );
		planning.setValue( "Columns", new ValueList() );
		planning.saveQuietly();
		try {
			table.setValue( "RowHeight", new Value( 24 ) );
			// Number is listed for projects only and is neither visible nor editable, so it makes
			// no column. Budget makes a column through JobEditable, and Effort through
			// MilestoneVisible.
			table.collectionValue( "Project" ).add( "Number" );
			table.collectionValue( "Project" ).add( "Budget" );
			table.collectionValue( "JobEditable" ).add( "Budget" );
			table.collectionValue( "Milestone" ).add( "Effort" );
			table.collectionValue( "MilestoneVisible" ).add( "Effort" );
			assertTrue( TestServer.updateStep( application, 154 ) );

			Document moved = application.getDocument( new DocumentLink( "Clients", "ProjectPlanning", new Value( "0" ) ) );
			assertEquals( 24, moved.intValue( "RowHeight" ) );
			ValueList columns = moved.collectionValue( "Columns" );
			assertEquals( 2, columns.size() );
			Document budget = application.getDocument( columns.get( 0 ).documentLinkValue() );
			assertEquals( "Budget", budget.stringValue( "Field" ) );
			// Being editable for jobs also makes Budget editable and visible for processes, but
			// not visible for projects or milestones.
			assertTrue( budget.booleanValue( "EditableJob" ) && budget.booleanValue( "EditableProcess" ) && budget.booleanValue( "VisibleProcess" ) );
			assertFalse( budget.booleanValue( "VisibleProject" ) || budget.booleanValue( "VisibleMilestone" ) );
			Document effort = application.getDocument( columns.get( 1 ).documentLinkValue() );
			assertTrue( effort.booleanValue( "VisibleMilestone" ) );
			assertFalse( effort.booleanValue( "EditableMilestone" ) );
		} finally {
			// other tests read the project table as the defaults made it
			for( String list : lists ) {
				restore( table, list, held.get( list ) );
			}
			Document moved = reloaded( application, planning );
			// The columns the step made are deleted before their planning.
			for( Value column : moved.collectionValue( "Columns" ) ) {
				application.getDefaultDatastore().delete( application.getDocument( column.documentLinkValue() ) );
			}
			application.getDefaultDatastore().delete( moved );
		}
	}

	/** An employee's contracts ended before today are locked, the others open. */
	@Test
	void locksTheEndedContracts() throws Exception {
		Application application = TestServer.application();
		// This contract ended before today, so it gets locked.
		Document ended = stored( application, "EmployeeContract", "ContractEnd", new Value( new DateTime( 2020, 1, 31 ) ) );
		// This contract is locked but has no end, so the step opens it; the state is thus set in
		// both directions.
		Document running = stored( application, "EmployeeContract", "EmployeeContractState", "Locked" );
		Document employee = stored( application, "Employee", "Login", "eli" );
		employee.collectionValue( "Contracts" ).add( ended.createDocumentLink() );
		employee.collectionValue( "Contracts" ).add( running.createDocumentLink() );
		employee.saveQuietly();
		withTemplates( application, () -> assertTrue( TestServer.updateStep( application, 158 ) ), "EmployeeContract", "EmployeeContractState" );
		assertEquals( "Locked", reloaded( application, ended ).stringValue( "EmployeeContractState" ) );
		assertEquals( "Open", reloaded( application, running ).stringValue( "EmployeeContractState" ) );
	}
}
