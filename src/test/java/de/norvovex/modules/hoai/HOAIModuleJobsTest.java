package de.norvovex.modules.hoai;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.util.ConfirmationUtils;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.OfferHeader;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs that run when the installation holds the module HOAI, installed in each test. */
class HOAIModuleJobsTest {

	/**
	 * Tests install the module only where they need it; removing it after each keeps the next test
	 * without it.
	 */
	@AfterEach
	void uninstall() {
		Server.getServer().installModule( HOAIModule.MODULE_NAME, null );
	}

	@Test
	void aJobTakesTheOccupationOfItsEmployeeWhereItsFieldSaysSo() throws Exception {
		Application application = TestServer.application();
		Document employee = stored( application, "Employee", "Occupation", "Architect" );
		Document without = application.createDocument( "Job" );
		// This job is edited before the module is installed, so its occupation stays empty.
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
		// The second project sits under a HOAI top project, the first under the plain top project.
		Document scope = stored( application, "Project", "ParentProject", stored( application, "Project", "TypeOfProject", "HOAI" ) );
		for( Document project : new Document[] { plain, scope } ) {
			// Each project gets one state at 50, so both have a billable state.
			project.setValue( "States", new Value( TestServer.links( stored( application, "State", "Project", project, "State", 50.0 ) ) ) );
			project.saveQuietly();
		}
		Document ofPlain = stored( application, "InvoiceHeader", "Project", plain );
		Document ofScope = stored( application, "InvoiceHeader", "Project", scope );
		// Before installing, the state of the HOAI sub project is offered like any other.
		assertEquals( 1, InvoiceHeader.getInvoiceableStateProjects( ofScope ).getDocumentCount() );
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );

		assertEquals( 1, InvoiceHeader.getInvoiceableStateProjects( ofPlain ).getDocumentCount() );
		// Once installed, only the HOAI sub project's states are left out.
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
		// Fees 200 + 400 and additional costs 7 + 7 give 614.
		assertEquals( 614.0, fees, 1e-9 );
	}

	@Test
	void anInvoiceOfAHOAIProjectIsNotCheckedAgainstTheProjectsBudget() throws Exception {
		Application application = TestServer.application();
		Document stage = stored( application, "Project", "ParentProject", stored( application, "Project", "TypeOfProject", "HOAI" ),
			"Budget", 100.0 );
		Document[] invoices = new Document[2];
		for( int i = 0; i < invoices.length; i++ ) {
			// The first invoice is saved without the module, the second with it.
			if( i == 1 ) {
				Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );
			}
			invoices[i] = application.createDocument( "InvoiceHeader" );
			invoices[i].setValue( "Project", stage.createDocumentLink() );
			for( double amount : new double[] { 60, 50 } ) {
				invoices[i].collectionValue( "InvoiceLines" ).add( stored( application, "InvoiceLine", "AmountExternal", amount ).createDocumentLink() );
			}
			invoices[i].save();
		}

		assertEquals( 110.0, invoices[1].doubleValue( "InvoiceAmount" ), 1e-9 );
		assertTrue( invoices[0].getValidity().getInvalidFields().get( "InvoiceAmount" ).contains( "exceeds the budget" ) );
		// A clean save may leave no validity at all, so null counts as not flagged.
		assertFalse( invoices[1].getValidity() != null && invoices[1].getValidity().hasValidity( "InvoiceAmount" ) );
	}

	/** A work stage ("LP") of a new HOAI project, two levels below its top. */
	private static Document workStage( Application application ) {
		Document top = stored( application, "Project", "TypeOfProject", "HOAI" );
		// The top is a HOAI project; the middle level and the active work stage below it get only
		// a parent.
		return stored( application, "Project", "ParentProject", stored( application, "Project", "ParentProject", top ), "Active", "Active" );
	}

	@Test
	void savingAProjectAndAProcessOfItSumsItsFees() throws Exception {
		Application application = TestServer.application();
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );
		Document project = workStage( application );
		for( double amount : new double[] { 100, 200 } ) {
			stored( application, "AdditionalCosts", "Project", project, "Amount", amount );
		}
		// On save, the estimation 80000 becomes the fee calculation amount.
		project.setValue( "Estimation", new Value( 80000.0 ) );
		project.save();
		// 100 + 200 = 300.
		assertEquals( 300.0, project.doubleValue( "AdditionalCostsSum" ), 1e-9 );
		assertEquals( 80000.0, project.doubleValue( "FeeCalculationAmount" ), 1e-9 );

		stored( application, "SurchargesAndDiscounts", "Project", project, "Amount", 50.0 );
		Document process = stored( application, "Process", "Project", project );
		// Saving the process is what sums the surcharge into the project, so the project is
		// reloaded to see it.
		process.save();
		assertEquals( 50.0, TestServer.reloaded( application, project ).doubleValue( "FeeSurcharge" ), 1e-9 );
	}

	@Test
	void aStateBelowTheBilledOneIsRefused() throws Exception {
		Application application = TestServer.application();
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );
		Document project = workStage( application );
		// Billed states at 50 and 20; the new state of 30 is above 20 but below the highest
		// billed, 50.
		project.setValue( "States", new Value( TestServer.links( stored( application, "State", "Project", project, "State", 50.0, "Billed", true ),
			stored( application, "State", "Project", project, "State", 20.0, "Billed", true ) ) ) );
		project.saveQuietly();
		Document below = application.createDocument( "State" );
		TestServer.setValues( below, "Project", project, "State", 30.0 );

		assertThrows( DatastoreException.class, below::save );
		assertTrue( below.getValidity().hasValidity( "State" ) );
	}

	@Test
	void anInvoiceLinesStatePercentBillsTheShareOfTheFeeNotYetInvoiced() throws Exception {
		Application application = TestServer.application();
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );
		Document state = stored( application, "State", "Project", workStage( application ), "Fee", 10000.0, "AdditionalCosts", 1000.0,
			"AlreadyInvoicedPercent", 40.0 );
		Document line = application.createDocument( "InvoiceLine" );
		TestServer.setValues( line, "SourceState", state );

		// The percent is set through edit so that the line works out its amounts.
		line.edit( "StatePercent", new Value( 60.0 ) );

		// (60 - 40) percent of the fee 10000 is 2000.
		assertEquals( 2000.0, line.doubleValue( "FeePerformed" ), 1e-9 );
		// The unit price adds (60 - 40) percent of the additional costs 1000, so 2000 + 200 =
		// 2200.
		assertEquals( 2200.0, line.doubleValue( "UnitPrice" ), 1e-9 );
	}

	@Test
	void aJobOfAHOAIProjectHasNoExternalPrice() throws Exception {
		Application application = TestServer.application();
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );
		// An external price of 90 is given only to check that the save clears it to 0.
		Document job = stored( application, "Job", "Project", workStage( application ), "ExternalPrice", 90.0 );

		job.save();

		assertEquals( 0.0, job.doubleValue( "ExternalPrice" ), 1e-9 );
	}

	@Test
	void billingAConfirmationByStatesBillsTheStatesOfItsProjects() throws Exception {
		Application application = TestServer.application();
		Server.getServer().installModule( HOAIModule.MODULE_NAME, HOAIModule.MODULE_NAME );
		Document confirmation = stored( application, "ConfirmationHeader" );
		Document invoice = stored( application, "InvoiceHeader" );
		Document[] states = new Document[2];
		for( int i = 0; i < states.length; i++ ) {
			Document project = workStage( application );
			// Performed amounts 3000 and 4000, each with 100 additional, so the invoice bills 3100
			// and 4100.
			states[i] = stored( application, "State", "Project", project, "State", 50.0, "Performed", 3000.0 + i * 1000, "AdditionalPerformed", 100.0 );
			project.setValue( "States", new Value( TestServer.links( states[i] ) ) );
			project.saveQuietly();
			Document line = stored( application, "ConfirmationLine", "Confirmation", confirmation, "Source", project, "Description", "Stage" );
			confirmation.collectionValue( "ConfirmationLines" ).add( new Value( line.createDocumentLink() ) );
		}
		confirmation.saveQuietly();

		ConfirmationUtils.createInvoiceLinesFromConfirmationLines( confirmation, invoice, true );

		double billed = 0;
		for( Document line : TestServer.linking( application, "InvoiceLine", "Invoice", invoice ) ) {
			billed += line.doubleValue( "AmountExternal" );
		}
		assertEquals( 3100.0 + 4100.0, billed, 1e-9 );
	}
}
