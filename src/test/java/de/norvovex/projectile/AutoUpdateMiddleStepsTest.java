package de.norvovex.projectile;

import static de.norvovex.projectile.TestServer.reloaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The update steps on units, the menu file, templates, order lines, employees and the configurations (63 … 87). */
class AutoUpdateMiddleStepsTest {

	/** What the test registered or stored that other tests must not see: undone after each test. */
	private final List<Runnable> undo = new ArrayList<>();

	/** A document of the type holding the values (a Value, text, number, flag, link or time) of the fields. */
	private static Document document( Application application, String type, Object... fieldsAndValues ) {
		Document document = new Document( application, type );
		TestServer.setValues( document, fieldsAndValues );
		return document;
	}

	/**
	 * Stores the document in the default datastore, so the steps' queries find it, and returns the
	 * same instance rather than a reloaded copy.
	 */
	private static Document stored( Application application, String type, Object... fieldsAndValues ) {
		Document document = document( application, type, fieldsAndValues );
		application.getDefaultDatastore().store( document );
		return document;
	}

	/**
	 * Registers a template described by a stored document of the type holding the fields (with a value
	 * of their type, as document( ... ) takes them), as the host keeps its templates: made anew from the
	 * stored document whenever the templates are loaded.
	 */
	@SuppressWarnings( "unchecked" )
	private Document template( Application application, String type, Object... fieldsAndValues ) throws Exception {
		// The description is stored and only its link kept. Each load of the templates builds the
		// template from the description as it is stored then, so a property stored on it later
		// reaches the template after the next Templates.load().
		Document description = stored( application, type, fieldsAndValues );
		DocumentLink link = description.createDocumentLink();
		TemplateFactory factory = new TemplateFactory( type ) {
			@Override
			public Collection<DocumentTemplate> create() {
				return Arrays.asList( new DocumentBasedTemplate( application.load( link ), "Default", false ) );
			}
		};
		// Templates keeps its factories and its loaded templates in private static fields, read
		// with get( null ). The undo needs both, because it takes the registration back by hand.
		Field factories = Templates.class.getDeclaredField( "factories" );
		Field templates = Templates.class.getDeclaredField( "templates" );
		factories.setAccessible( true );
		templates.setAccessible( true );
		// This is read before the factory is added, so the undo can put back the template the type
		// had, or take the type away when it had none.
		DocumentTemplate before = Templates.getTemplate( type );
		Templates.addFactory( factory );
		Templates.load();
		undo.add( () -> {
			try {
				( (List<TemplateFactory>) factories.get( null ) ).remove( factory );
				Map<String, DocumentTemplate> made = (Map<String, DocumentTemplate>) templates.get( null );
				if( before == null ) {
					made.remove( type );
				} else {
					made.put( type, before );
				}
				// the description is no document of the type: its listener does not hear it go
				application.getDefaultDatastore().activateActions( false );
				application.getDefaultDatastore().delete( application.load( link ) );
				application.getDefaultDatastore().activateActions( true );
			} catch( Exception ex ) {
				throw new IllegalStateException( ex );
			}
		} );
		return description;
	}

	@AfterEach
	void undo() {
		// Registrations come off in reverse order. With two templates of one type, the second
		// one's undo puts back the first template, and the first one's undo then puts back the
		// template from before both.
		for( int i = undo.size() - 1; i >= 0; i-- ) {
			undo.get( i ).run();
		}
		undo.clear();
	}

	/** Every unit links its top unit, found upwards through the units listing it in their subunits; units in a ring have none. */
	@Test
	void linksEachUnitToItsTopUnit() throws Exception {
		Application application = TestServer.application();
		Document leaf = stored( application, "Unit", "Name", "leaf" );
		Document middle = stored( application, "Unit", "Name", "middle" );
		// The subunit link is added to the stored document, which is then stored again so the
		// datastore holds the link.
		middle.collectionValue( "Subunits" ).add( leaf.createDocumentLink() );
		application.getDefaultDatastore().store( middle );
		Document top = stored( application, "Unit", "Name", "top" );
		top.collectionValue( "Subunits" ).add( middle.createDocumentLink() );
		application.getDefaultDatastore().store( top );
		// These two units list each other as subunits, so no unit stands above the ring and their
		// TopUnit stays empty.
		Document ringA = stored( application, "Unit", "Name", "ring a" );
		Document ringB = stored( application, "Unit", "Name", "ring b" );
		ringA.collectionValue( "Subunits" ).add( ringB.createDocumentLink() );
		ringB.collectionValue( "Subunits" ).add( ringA.createDocumentLink() );
		application.getDefaultDatastore().store( ringA );
		application.getDefaultDatastore().store( ringB );

		assertTrue( TestServer.updateStep( application, 63 ) );
		assertEquals( top.createDocumentLink(), reloaded( application, leaf ).documentLinkValue( "TopUnit" ) );
		assertEquals( top.createDocumentLink(), reloaded( application, middle ).documentLinkValue( "TopUnit" ) );
		// A top unit links itself.
		assertEquals( top.createDocumentLink(), reloaded( application, top ).documentLinkValue( "TopUnit" ) );
		assertTrue( reloaded( application, ringA ).getValue( "TopUnit" ).isNull() );
	}

	/**
	 * The update manager entry goes into the menu once, before the reload entry; the reload entry is
	 * replaced by the Java action, then by the script action; without a menu file the steps finish.
	 */
	@Test
	void editsTheDefaultMenu() throws Exception {
		Application application = TestServer.application();
		Path config = Paths.get( "config" );
		// The config directory must not exist beforehand, because the finally deletes the whole
		// tree; that tree then holds only what this test wrote.
		assertFalse( Files.exists( config ) );
		Path menu = Paths.get( "config/Default.menu" );
		try {
			// There is no menu file yet, and the step still reports success.
			assertTrue( TestServer.updateStep( application, 64 ) );
			Files.createDirectories( config );
			Files.write( menu, Arrays.asList( "+;Tools;Tools;java:Tools", "+;ReloadServerConfiguration;Reload;java:Old;;;;;old.gif" ),
				StandardCharsets.ISO_8859_1 );

			// The step runs twice. The second run finds the entry and adds none, so the file keeps
			// three lines.
			assertTrue( TestServer.updateStep( application, 64 ) );
			assertTrue( TestServer.updateStep( application, 64 ) );
			List<String> lines = Files.readAllLines( menu, StandardCharsets.ISO_8859_1 );
			assertEquals( Arrays.asList( "+;Tools;Tools;java:Tools", "+;Updates;Update manager;pico:de.norvovex.update.UpdateManagerView",
				"+;ReloadServerConfiguration;Reload;java:Old;;;;;old.gif" ), lines );

			assertTrue( TestServer.updateStep( application, 67 ) );
			// Index 2 holds the reload entry, pushed down by the update manager entry. Step 67
			// replaces that line whole, old label and icon included.
			assertEquals( "+;ReloadServerConfiguration;ReloadServerConfiguration;java:com.infodesire.v20.application.ReloadServerMenuAction;;;;;reload_i1_16.gif",
				Files.readAllLines( menu, StandardCharsets.ISO_8859_1 ).get( 2 ) );
			assertTrue( TestServer.updateStep( application, 87 ) );
			lines = Files.readAllLines( menu, StandardCharsets.ISO_8859_1 );
			assertEquals( 3, lines.size() );
			// Step 87 rewrites the same entry again, and the line count stays at three.
			assertTrue( lines.get( 2 ).endsWith( ";bshclass:Action_ReloadConfigs.java;;;;;reload_i1_16.gif" ) );
		} finally {
			try( Stream<Path> files = Files.walk( config ) ) {
				// Reverse order puts each file before its directory, so every directory is empty
				// when it is deleted.
				files.sorted( Comparator.reverseOrder() ).forEach( file -> file.toFile().delete() );
			}
		}
	}

	/**
	 * The Food, Ticket, EmployeeContract and WorkflowConfig templates get their action events; Food
	 * gets both when one is missing, the others keep an action they have.
	 */
	@Test
	void addsTheTemplatesActions() throws Exception {
		Application application = TestServer.application();
		Document food = template( application, "Food", "Name", "" );
		// The custom action is stored on the description and the templates are loaded again, so
		// the template the steps change already carries it.
		food.setProperty( "BeforeInsert", new Value( "custom" ) );
		application.getDefaultDatastore().store( food );
		Templates.load();
		Document ticket = template( application, "Ticket", "Name", "" );
		ticket.setProperty( "AfterDelete", new Value( "custom" ) );
		application.getDefaultDatastore().store( ticket );
		Templates.load();
		Document contract = template( application, "EmployeeContract", "WorkTime", 0.0 );
		Document workflow = template( application, "WorkflowConfig", "Name", "" );

		// All four steps run before any check, and the checks read their combined result.
		assertTrue( TestServer.updateStep( application, 65 ) );
		assertTrue( TestServer.updateStep( application, 69 ) );
		assertTrue( TestServer.updateStep( application, 71 ) );
		assertTrue( TestServer.updateStep( application, 75 ) );
		// Food's own BeforeInsert is overwritten because its BeforeUpdate was missing; Ticket's
		// custom AfterDelete below stays.
		assertEquals( "actionEvent:BeforeInsert", reloaded( application, food ).getProperty( "BeforeInsert" ).stringValue() );
		assertEquals( "actionEvent:BeforeUpdate", reloaded( application, food ).getProperty( "BeforeUpdate" ).stringValue() );
		assertEquals( "custom", reloaded( application, ticket ).getProperty( "AfterDelete" ).stringValue() );
		assertEquals( "actionEvent:AfterViewCreation", reloaded( application, contract ).getProperty( "AfterViewCreation" ).stringValue() );
		assertEquals( "actionEvent:ValidityChecking", reloaded( application, workflow ).getProperty( "ValidityChecking" ).stringValue() );
	}

	/** The project transitions get the fields of their template; the template gets the PostCheck flag. */
	@Test
	void updatesTheProjectTransitions() throws Exception {
		Application application = TestServer.application();
		Document transitionTemplate = template( application, "ProjectTransition", "Name", "", "Guard", "" );
		// This transition is stored without Guard, and step 72 gives it the template's field.
		Document transition = stored( application, "ProjectTransition", "Name", "open to closed" );

		assertTrue( TestServer.updateStep( application, 72 ) );
		assertTrue( reloaded( application, transition ).hasValue( "Guard" ) );
		assertTrue( TestServer.updateStep( application, 73 ) );
		// The flag must both exist and be false.
		assertFalse( reloaded( application, transitionTemplate ).booleanValue( "PostCheck" ) );
		assertTrue( reloaded( application, transitionTemplate ).hasValue( "PostCheck" ) );
	}

	/** The time entry template gets a Private flag on the Main tab after Name, and the entries are marked not private. */
	@Test
	void addsThePrivateFlagToTheTimeEntries() throws Exception {
		Application application = TestServer.application();
		Document entryTemplate = template( application, "TimeEntry", "Name", "", "Duration", 0.0 );
		Document entry = stored( application, "TimeEntry", "Name", "meeting" );

		assertTrue( TestServer.updateStep( application, 76 ) );
		Document changed = reloaded( application, entryTemplate );
		// Private goes right after Name, which pushes Duration to third place.
		assertEquals( Arrays.asList( "Name", "Private", "Duration" ), changed.names().subList( 0, 3 ) );
		assertEquals( "Main", changed.getProperty( "Private", "Tab" ).stringValue() );
		// After the step the loaded template has the field, not only the stored description.
		assertTrue( application.getTemplate( "TimeEntry" ).hasValue( "Private" ) );
		// Existing entries get an explicit false, not an empty value.
		assertFalse( reloaded( application, entry ).getValue( "Private" ).isNull() );
		assertFalse( reloaded( application, entry ).booleanValue( "Private" ) );
	}

	/** The order lines get the hours of the billed supplier invoices on them, invoices of an order. */
	@Test
	void addsTheInvoicedHoursToTheOrderLines() throws Exception {
		Application application = TestServer.application();
		Document lineTemplate = template( application, "OrderLine", "Name", "", "DiffHours", 0.0, "Hours", 0.0 );
		template( application, "ForeignInvoice", "InvoiceStatus", "", "OriginalOrder", new Value( Value.DOCUMENT_LINK ) );
		Document order = stored( application, "OrderHeader", "Name", "order" );
		Document orderLine = stored( application, "OrderLine", "Name", "line" );
		Document billed = stored( application, "ForeignInvoice", "InvoiceStatus", InvoiceStatus.BILLED.toString(), "OriginalOrder",
			order.createDocumentLink() );
		// This open invoice has 5.0 hours on the same order line; the expected 3.0 shows they are
		// not counted.
		Document open = stored( application, "ForeignInvoice", "InvoiceStatus", "Open", "OriginalOrder", order.createDocumentLink() );
		Document billedLine = stored( application, "ForeignInvoiceLine", "OrderLine", orderLine.createDocumentLink(), "Invoice",
			billed.createDocumentLink(), "Hours", 3.0 );
		stored( application, "ForeignInvoiceLine", "OrderLine", orderLine.createDocumentLink(), "Invoice", open.createDocumentLink(), "Hours", 5.0 );
		// Only the billed invoice lists its line in ForeignInvoiceLines.
		billed.collectionValue( "ForeignInvoiceLines" ).add( billedLine.createDocumentLink() );
		application.getDefaultDatastore().store( billed );

		assertTrue( TestServer.updateStep( application, 77 ) );
		Document changed = reloaded( application, lineTemplate );
		// InvoicedHours goes between DiffHours and Hours.
		assertEquals( Arrays.asList( "Name", "DiffHours", "InvoicedHours", "Hours" ), changed.names().subList( 0, 4 ) );
		assertEquals( "DURATION", changed.getProperty( "InvoicedHours", "SubType" ).stringValue() );
		assertEquals( 3.0, reloaded( application, orderLine ).doubleValue( "InvoicedHours" ), 0.001 );
	}

	/** Each employee takes the settings of the contract beginning last. */
	@Test
	void copiesTheLatestContractToTheEmployees() throws Exception {
		Application application = TestServer.application();
		Document employee = stored( application, "Employee", "Login", "contracted", "WorkTime", 100.0 );
		Document later = stored( application, "EmployeeContract", "Employee", employee.createDocumentLink(), "ContractBegin",
			new DateTime( 2022, 0, 1 ), "WorkTime", 80.0 );
		Document earlier = stored( application, "EmployeeContract", "Employee", employee.createDocumentLink(), "ContractBegin",
			new DateTime( 2020, 0, 1 ), "WorkTime", 50.0 );
		employee.collectionValue( "Contracts" ).add( later.createDocumentLink() );
		employee.collectionValue( "Contracts" ).add( earlier.createDocumentLink() );
		application.getDefaultDatastore().store( employee );
		Document without = stored( application, "Employee", "Login", "uncontracted", "WorkTime", 60.0 );

		assertTrue( TestServer.updateStep( application, 79 ) );
		// 80.0 is the WorkTime of the contract beginning in 2022, and it replaces the employee's
		// own 100.0.
		assertEquals( 80.0, reloaded( application, employee ).doubleValue( "WorkTime" ), 0.001 );
		// An employee without contracts keeps its WorkTime.
		assertEquals( 60.0, reloaded( application, without ).doubleValue( "WorkTime" ), 0.001 );
	}

	/** Projects not closed get the order lines that name them; both steps do it. */
	@Test
	void addsTheOrderLinesToTheProjects() throws Exception {
		Application application = TestServer.application();
		template( application, "Project", "Active", "", "ParentProject", new Value( Value.DOCUMENT_LINK ), "OrderLines", new Value( Value.COLLECTION ) );
		// subprojects of the parent's priority: a top project's save asks for a manager
		Document top = TestServer.topProject( application );
		top.setValue( "Priority", "1" );
		application.getDefaultDatastore().store( top );
		Document project = stored( application, "Project", "Active", "Open", "ParentProject", top.createDocumentLink(), "Priority", "1" );
		Document closed = stored( application, "Project", "Active", "Closed", "ParentProject", top.createDocumentLink() );
		Document line = stored( application, "OrderLine", "Project", project.createDocumentLink() );
		// The line of the closed project is not added to it.
		stored( application, "OrderLine", "Project", closed.createDocumentLink() );

		assertTrue( TestServer.updateStep( application, 80 ) );
		assertEquals( 1, reloaded( application, project ).collectionValue( "OrderLines" ).size() );
		assertTrue( reloaded( application, project ).collectionValue( "OrderLines" ).contains( new Value( line.createDocumentLink() ) ) );
		assertTrue( reloaded( application, closed ).collectionValue( "OrderLines" ).isEmpty() );
		// This line is stored after step 80. Step 84 adds it, and the count of 2 shows the first
		// line is not added twice.
		Document second = stored( application, "OrderLine", "Project", project.createDocumentLink() );
		assertTrue( TestServer.updateStep( application, 84 ) );
		assertEquals( 2, reloaded( application, project ).collectionValue( "OrderLines" ).size() );
		assertTrue( reloaded( application, project ).collectionValue( "OrderLines" ).contains( new Value( second.createDocumentLink() ) ) );
	}

	/** The timesheet's 12-hour time format becomes the 24-hour one. */
	@Test
	void switchesTheTimesheetTo24Hours() throws Exception {
		Application application = TestServer.application();
		Document timesheet = ConfigDatastore.getInstance( application ).getConfigDocument( "Module", "Timesheet" );
		Value before = timesheet.getValue( "TimeFormat" );
		try {
			// In date patterns hh is the 12-hour hour and HH the 24-hour one.
			timesheet.setValue( "TimeFormat", "hh:mm" );
			assertTrue( TestServer.updateStep( application, 82 ) );
			// The step changes the config document in place, so this same instance shows the
			// change without a reload.
			assertEquals( "HH:mm", timesheet.stringValue( "TimeFormat" ) );
		} finally {
			// The config document is shared with later tests.
			timesheet.setValue( "TimeFormat", before );
		}
	}

	/** The clients' printing, Datev and Lexware settings and SMTP server are made; the server's old settings are deleted. */
	@Test
	void movesTheSettingsToTheClients() throws Exception {
		Application application = TestServer.application();
		ConfigDatastore server = application.getComponentOfType( ConfigDatastore.class );
		ClientsDatastore clients = application.getComponentOfType( ClientsDatastore.class );
		List<Document> old = new ArrayList<>();
		for( String realm : new String[] { "PrintingSettings", "Datev", "Lexware" } ) {
			// Each old server document is saved first, so its deletion by the steps can be
			// checked.
			Document document = server.getConfigDocument( realm, "Default" );
			document.saveQuietly();
			old.add( document );
		}

		assertTrue( TestServer.updateStep( application, 66 ) );
		assertTrue( TestServer.updateStep( application, 78 ) );
		assertTrue( TestServer.updateStep( application, 83 ) );
		for( Document document : old ) {
			assertFalse( application.getDefaultDatastore().contains( document.createDocumentLink() ) );
		}
		for( String realm : new String[] { "PrintingSettings", "Datev", "Lexware", "SmtpServer" } ) {
			// There must be exactly one document per realm in the clients datastore.
			assertEquals( 1, clients.query( Query.create( realm ) ).getDocumentCount(), realm );
		}
	}

	/** The managers of the master projects are put in their manager rights groups. */
	@Test
	void regeneratesTheMasterProjectsGroups() throws Exception {
		Application application = TestServer.application();
		template( application, "Project", "ParentProject", new Value( Value.DOCUMENT_LINK ), "ProposalTeam", new Value( Value.COLLECTION ), "ProjectManagers", new Value( Value.COLLECTION ) );
		Document employee = stored( application, "Employee", "Login", "manager" );
		Document user = stored( application, "User", "Employee", employee.createDocumentLink() );
		Document project = stored( application, "Project", "Name", "master" );
		project.collectionValue( "ProjectManagers" ).add( employee.createDocumentLink() );
		application.getDefaultDatastore().store( project );
		// The project is wrapped before the step only to get its manager group's name.
		de.norvovex.project.Project groups = new de.norvovex.project.Project( reloaded( application, project ) );

		assertTrue( TestServer.updateStep( application, 81 ) );
		// Group members are user ids, so the User linking the employee is the one expected in the
		// group.
		assertTrue( com.infodesire.v20.access.AccessUtils.assureGroup( application.getAccessManager(), application.getClientId(),
			groups.getProjectManagerGroupName() ).getUsers().contains( Integer.valueOf( user.getId() ) ) );
	}

	/** The invoices are flagged cancelled by their status. */
	@Test
	void flagsTheCancelledInvoices() throws Exception {
		Application application = TestServer.application();
		template( application, "InvoiceHeader", "InvoiceStatus", "", "Cancelled", false );
		Document cancelled = stored( application, "InvoiceHeader", "InvoiceStatus", InvoiceStatus.CANCELLED.toString() );
		// This invoice is billed but has Cancelled set to true; the step sets the flag from the
		// status in both directions.
		Document billed = stored( application, "InvoiceHeader", "InvoiceStatus", InvoiceStatus.BILLED.toString(), "Cancelled", true );

		assertTrue( TestServer.updateStep( application, 85 ) );
		assertTrue( reloaded( application, cancelled ).booleanValue( "Cancelled" ) );
		assertFalse( reloaded( application, billed ).booleanValue( "Cancelled" ) );
	}
}
