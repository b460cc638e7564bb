package de.norvovex.modules.hoai;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.OfferHeader;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs that run when the installation holds the module HOAI, installed in each test. */
class HOAIModuleJobsTest {

	@AfterEach
	void uninstall() {
		Server.getServer().installModule( HOAIModule.MODULE_NAME, null );
	}

	@Test
	void aJobTakesTheOccupationOfItsEmployeeWhereItsFieldSaysSo() throws Exception {
		Application application = TestServer.application();
		Document employee = stored( application, "Employee", "Occupation", "Architect" );
		Document without = application.createDocument( "Job" );
		without.setProperty( "Occupation", "SetOccupationFromEmployee", new Value( true ) );
		without.edit( "Employee", new Value( employee.createDocumentLink() ) );
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );
		Document with = application.createDocument( "Job" );
		with.setProperty( "Occupation", "SetOccupationFromEmployee", new Value( true ) );
		with.edit( "Employee", new Value( employee.createDocumentLink() ) );

		assertEquals( "", without.stringValue( "Occupation" ) );
		assertEquals( "Architect", with.stringValue( "Occupation" ) );
	}

	@Test
	void anInvoiceOffersTheBillableStatesOfItsProjectsButThoseOfHOAIProjects() throws Exception {
		Application application = TestServer.application();
		Document plain = stored( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document scope = stored( application, "Project", "ParentProject", stored( application, "Project", "TypeOfProject", "HOAI" ) );
		for( Document project : new Document[] { plain, scope } ) {
			project.setValue( "States", new Value( TestServer.links( stored( application, "State", "Project", project, "State", 50.0 ) ) ) );
			project.saveQuietly();
		}
		Document ofPlain = stored( application, "InvoiceHeader", "Project", plain );
		Document ofScope = stored( application, "InvoiceHeader", "Project", scope );
		assertEquals( 1, InvoiceHeader.getInvoiceableStateProjects( ofScope ).getDocumentCount() );
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );

		assertEquals( 1, InvoiceHeader.getInvoiceableStateProjects( ofPlain ).getDocumentCount() );
		assertEquals( 0, InvoiceHeader.getInvoiceableStateProjects( ofScope ).getDocumentCount() );
	}

	@Test
	void confirmingAnOfferCopiesTheFeesOfItsLines() throws Exception {
		Application application = TestServer.application();
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );
		Document project = application.createDocument( "Project" );
		TestServer.setValues( project, "ParentProject", TestServer.topProject( application ) );
		project.saveQuietly();
		Document offer = application.createDocument( "OfferHeader" );
		TestServer.setValues( offer, "Project", project );
		offer.save();
		for( double amount : new double[] { 100, 200 } ) {
			Document line = application.createDocument( "OfferLine" );
			TestServer.setValues( line, "Offer", offer, "Description", "Stage", "AmountExternal", amount, "Fee", amount * 2,
				"AdditionalCosts", 7.0 );
			line.save();
			offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
		}
		offer.save();

		Document confirmation = OfferHeader.createConfirmation( offer, "Included" );

		double fees = 0;
		for( Document line : TestServer.linking( application, "ConfirmationLine", "Confirmation", confirmation ) ) {
			fees += line.doubleValue( "Fee" ) + line.doubleValue( "AdditionalCosts" );
		}
		assertEquals( 614.0, fees, 1e-9 );
	}
}
