package de.norvovex.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The update steps on credentials, settings, the time tracker configurations and line prices. */
class AutoUpdateSettingsStepsTest {

	/**
	 * Every stored document of the type; the tests count these and scan their ids.
	 */
	private static CollectionDocument all( Application application, String type ) {
		return application.performQuery( Query.create( false, type ) );
	}

	/** The FormLayouter credential is made once, readable by no one; the vacation entitlement fields are filled from the old flags. */
	@Test
	void addsTheCredentialAndTheVacationEntitlement() throws Exception {
		Application application = TestServer.application();
		Query formLayouter = Query.create( false, "Action" );
		formLayouter.add( Query.exp( "Name", "=", new Value( "credentials.FormLayouter" ) ) );
		// The first run must create exactly one credential action.
		assertTrue( TestServer.updateStep( application, 88 ) );
		CollectionDocument made = application.performQuery( formLayouter );
		assertEquals( 1, made.getDocumentCount() );
		assertEquals( 0, made.getDocument( 0 ).getAccessRights().getOthersAccess() );
		// A second run, with an action of that id already stored, must add nothing.
		Document existing = new Document( application, "Action" );
		existing.setId( "credentials.FormLayouter" );
		existing.saveQuietly();
		// Counted after the extra save, so the second run is compared with that state.
		int actions = all( application, "Action" ).getDocumentCount();
		assertTrue( TestServer.updateStep( application, 88 ) );
		assertEquals( actions, all( application, "Action" ).getDocumentCount() );

		Document defaults = new Document( application, "Projectile" );
		defaults.setId( "Default" );
		// An empty string in the begin field. With the flags false (first of month) and true (full
		// months), step 89 fills it with HalfMonth.
		defaults.setValue( "VacationEntitlementContractBegin", new Value( Value.STRING ) );
		// An end field that already holds a value keeps it, as the last assertion checks.
		defaults.setValue( "VacationEntitlementContractEnd", new Value( "Yes" ) );
		defaults.setValue( "VacationEntitlementOnlyFirstOfMonth", new Value( false ) );
		defaults.setValue( "VacationEntitlementOnlyFullMonths", new Value( true ) );
		defaults.saveQuietly();
		assertTrue( TestServer.updateStep( application, 89 ) );
		Document migrated = application.getDocument( defaults.createDocumentLink() );
		assertEquals( "HalfMonth", migrated.stringValue( "VacationEntitlementContractBegin" ) );
		assertEquals( "Yes", migrated.stringValue( "VacationEntitlementContractEnd" ) );
	}

	/** The server's time tracker template, default and role configurations go over to the clients' datastore; the server's are deleted. */
	@Test
	void movesTheTimeTrackerConfigurationsToTheClients() throws Exception {
		Application application = TestServer.application();
		ConfigDatastore server = application.getComponentOfType( ConfigDatastore.class );
		ClientsDatastore clients = application.getComponentOfType( ClientsDatastore.class );
		Document oldDefault = server.getConfigDocument( "TimeTracker", "Default" );
		// other tests read the configurations as the defaults made them: kept to be put back
		Document[] held = { oldDefault, server.getConfigDocument( "TimeTracker", "Manager" ), clients.getConfigDocument( "TimeTracker", "Default" ) };
		// New Value objects holding copies, because the documents' own values are overwritten
		// below.
		Value[] kept = new Value[held.length];
		for( int i = 0; i < held.length; i++ ) {
			kept[i] = new Value();
			kept[i].setValue( held[i].getValue( "MaxHoursDay" ) );
		}
		// Ids present before the test. Any other TimeTracker document found in the finally block
		// was made by the steps and is deleted there.
		java.util.Set<String> stored = new java.util.HashSet<>();
		CollectionDocument was = all( application, "TimeTracker" );
		for( int i = 0; i < was.getDocumentCount(); i++ ) {
			stored.add( was.getDocument( i ).getId() );
		}
		try {
			// Server default 10, clients default 8, server role 12. After step 91 the clients'
			// default reads 10, so the server's value replaces the client's.
			oldDefault.setValue( "MaxHoursDay", new Value( 10 ) );
			oldDefault.saveQuietly();
			clients.getConfigDocument( "TimeTracker", "Default" ).setValue( "MaxHoursDay", new Value( 8 ) );
			Document role = server.getConfigDocument( "TimeTracker", "Manager" );
			role.setValue( "MaxHoursDay", new Value( 12 ) );
			role.saveQuietly();
			// Step 91 must leave exactly one more TimeTracker document than this.
			int before = all( application, "TimeTracker" ).getDocumentCount();

			// no clients' time tracker template yet: the step gives the clients the server's template file
			Path config = Paths.get( "config" );
			// The test builds this folder itself, and the finally block deletes the whole tree, so
			// it must not exist beforehand.
			assertFalse( Files.exists( config ) );
			Path template = Paths.get( "config/templates/config/TimeTracker_.xml" );
			Files.createDirectories( template.getParent() );
			Files.write( template, "<template name=\"TimeTracker\"/>".getBytes( StandardCharsets.UTF_8 ) );
			try {
				assertTrue( TestServer.updateStep( application, 90 ) );
				assertEquals( "<template name=\"TimeTracker\"/>",
					new String( Files.readAllBytes( Paths.get( "config/templates/clients/TimeTracker_.xml" ) ), StandardCharsets.UTF_8 ) );
			} finally {
				try( Stream<Path> files = Files.walk( config ) ) {
					// Reverse order deletes the deepest paths first, so each directory is empty by
					// the time it is deleted.
					files.sorted( Comparator.reverseOrder() ).forEach( file -> file.toFile().delete() );
				}
			}

			assertTrue( TestServer.updateStep( application, 91 ) );
			assertEquals( 10, clients.getConfigDocument( "TimeTracker", "Default" ).intValue( "MaxHoursDay" ) );
			assertEquals( before + 1, all( application, "TimeTracker" ).getDocumentCount() );
			// Step 91 removes the role configuration from the server. The server default stays
			// until step 92.
			assertFalse( application.getDefaultDatastore().contains( role.createDocumentLink() ) );

			assertTrue( TestServer.updateStep( application, 92 ) );
			assertFalse( application.getDefaultDatastore().contains( oldDefault.createDocumentLink() ) );
		} finally {
			for( int i = 0; i < held.length; i++ ) {
				held[i].setValue( "MaxHoursDay", kept[i] );
			}
			CollectionDocument now = all( application, "TimeTracker" );
			for( int i = 0; i < now.getDocumentCount(); i++ ) {
				if( !stored.contains( now.getDocument( i ).getId() ) ) {
					application.getDefaultDatastore().delete( now.getDocument( i ) );
				}
			}
			// A step may leave the datastore's actions off, and later tests need them on.
			application.getDefaultDatastore().activateActions( true );
		}
	}

	/** The old target time flag becomes a mode and the estimate check takes over the old warning. */
	@Test
	void convertsTheTargetTimeAndEstimateSettings() throws Exception {
		Application application = TestServer.application();
		Document settings = application.getComponentOfType( Projectile.class ).getCustomization( "Projectile" );
		// Kept to be put back in the finally block.
		Value mode = settings.getValue( "TargetTimeExcessMode" );
		Value check = settings.getValue( "CheckResponseEstimatedTimeExceeded" );
		// Removed so that the steps see only the old flags and derive the new fields from them.
		settings.removeValue( "TargetTimeExcessMode" );
		settings.removeValue( "CheckResponseEstimatedTimeExceeded" );
		// With this flag true, step 93 sets the mode to 2.
		settings.setValue( "PreventTargetTimeExcess", new Value( true ) );
		settings.setValue( "ShowWarningEstimatedTimeExceeded", new Value( true ) );
		try {
			assertTrue( TestServer.updateStep( application, 93 ) );
			assertEquals( 2, settings.intValue( "TargetTimeExcessMode" ) );
			// Steps 94 and 96 together turn the old warning into check 1 and set the warning's
			// Visible property to "0".
			assertTrue( TestServer.updateStep( application, 94 ) );
			assertTrue( TestServer.updateStep( application, 96 ) );
			assertEquals( 1, settings.intValue( "CheckResponseEstimatedTimeExceeded" ) );
			assertEquals( "0", settings.getProperty( "ShowWarningEstimatedTimeExceeded", "Visible" ).stringValue() );
		} finally {
			// other tests read the settings as the defaults made them
			settings.setValue( "TargetTimeExcessMode", mode );
			settings.setValue( "CheckResponseEstimatedTimeExceeded", check );
		}
	}

	/** Lines whose template has a daily price get the unit price for a day's working hours. */
	@Test
	void pricesTheLinesForADay() throws Exception {
		Application application = TestServer.application();
		// The only template here is an OfferLine one with both prices. load() must follow so that
		// step 100 sees it.
		Templates.addFactory( new TemplateFactory( "Lines" ) {
			@Override
			public Collection<DocumentTemplate> create() {
				Document line = new Document( application, "OfferLine" );
				line.setValue( "UnitPrice", new Value( 0.0 ) );
				line.setValue( "DailyPrice", new Value( 0.0 ) );
				return Arrays.asList( new DocumentBasedTemplate( line, "Default", false ) );
			}
		} );
		Templates.load();
		Document offerLine = new Document( application, "OfferLine" );
		// Both lines cost 95.0. Only the offer line's type has a template with a daily price.
		offerLine.setValue( "UnitPrice", new Value( 95.0 ) );
		offerLine.saveQuietly();
		Document invoiceLine = new Document( application, "InvoiceLine" );
		invoiceLine.setValue( "UnitPrice", new Value( 95.0 ) );
		invoiceLine.saveQuietly();

		assertTrue( TestServer.updateStep( application, 100 ) );
		// 760 = 95.0 unit price × 8 working hours.
		assertEquals( 760.0, application.getDocument( offerLine.createDocumentLink() ).doubleValue( "DailyPrice" ), 0.001 );
		// no daily price in the invoice line's template: the line stays as it is
		assertFalse( application.getDocument( invoiceLine.createDocumentLink() ).hasValue( "DailyPrice" ) );
	}
}
