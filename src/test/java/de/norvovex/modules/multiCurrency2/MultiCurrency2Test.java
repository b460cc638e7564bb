package de.norvovex.modules.multiCurrency2;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the module MultiCurrency2, installed in each test, at the exchange rates the installation holds. */
class MultiCurrency2Test {

	private Application application;

	private Document[] rates;

	private Document franc;

	private Document dollar;

	@BeforeEach
	void rates() throws Exception {
		application = TestServer.application();
		franc = stored( application, "Currency", "PrintConstant", "CHF" );
		dollar = stored( application, "Currency", "PrintConstant", "USD" );
		// The dollar is the billing currency, the franc the project's own. An offer made without
		// the module gets the EUR rate, 1.1, from the installation's currency; with the module it
		// gets the CHF rate, 1.25, from the project's franc.
		rates = new Document[] { stored( application, "ExchangeRate", "FromCurrency", "CHF", "ToCurrency", "USD", "Rate", 1.25 ),
			stored( application, "ExchangeRate", "FromCurrency", "EUR", "ToCurrency", "USD", "Rate", 1.1 ) };
	}

	/**
	 * Module installation is server-wide, so it is removed after each test, and the rates deleted,
	 * so no later test sees either.
	 */
	@AfterEach
	void noRates() throws Exception {
		Server.getServer().installModule( "MultiCurrency2", null );
		for( Document rate : rates ) {
			rate.delete();
		}
	}

	/** A project billed in dollars whose own currency is the franc. */
	private Document project() throws Exception {
		return stored( application, "Project", "ParentProject", TestServer.topProject( application ), "Currency", dollar,
			"ProjectCurrency", franc );
	}

	@Test
	void anOffersRateIsFromItsProjectsCurrencyWithTheModuleAndFromTheInstallationsWithout() throws Exception {
		Document project = project();
		// Made before the module is installed, so this offer keeps the rate taken without it.
		Document without = application.createDocument( "OfferHeader" );
		without.edit( "Project", new Value( project.createDocumentLink() ) );
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		Document with = application.createDocument( "OfferHeader" );
		with.edit( "Project", new Value( project.createDocumentLink() ) );

		assertEquals( 1.1, without.doubleValue( "Rate" ), 1e-9 );
		assertEquals( 1.25, with.doubleValue( "Rate" ), 1e-9 );
	}

	@Test
	void aProjectsNewCurrencyGivesItTheRateFromItsOwnCurrency() throws Exception {
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		Document project = application.createDocument( "Project" );
		TestServer.setValues( project, "ParentProject", TestServer.topProject( application ), "ProjectCurrency", franc, "Rate", 1.0 );
		project.saveQuietly();

		project.edit( "Currency", new Value( dollar.createDocumentLink() ) );

		assertEquals( 1.25, project.doubleValue( "Rate" ), 1e-9 );
	}

	@Test
	void aBudgetOfAnItemInDollarsIsPricedInTheProjectsFrancs() throws Exception {
		// At 1.25 dollars per franc, a purchase price of 40 dollars is 32 francs and a selling
		// price of 60 dollars is 48 francs.
		Document item = stored( application, "Item", "PurchasePrice", 40.0, "SellingPrice", 60.0, "Currency", dollar );
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		Document budget = application.createDocument( "Budget" );
		budget.setValue( "Project", project().createDocumentLink() );
		budget.setValue( "Amount", new Value( 3.0 ) );
		budget.edit( "Item", new Value( item.createDocumentLink() ) );

		// 3 × 32 = 96 francs internal budget; the selling price is per unit, 48 francs.
		assertEquals( 96.0, budget.doubleValue( "BudgetIntern" ), 1e-9 );
		assertEquals( 48.0, budget.doubleValue( "SellingPrice" ), 1e-9 );
	}

	@Test
	void aSavedItemBudgetsNewAmountIsPricedAtItsSellingPriceInTheProjectsFrancs() throws Exception {
		Document item = stored( application, "Item", "PurchasePrice", 40.0, "SellingPrice", 60.0, "Currency", dollar );
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		Document budget = application.createDocument( "Budget" );
		budget.setValue( "Project", project().createDocumentLink() );
		budget.setValue( "Amount", new Value( 3.0 ) );
		budget.edit( "Item", new Value( item.createDocumentLink() ) );
		budget.save();

		// Once saved, a new amount must keep the converted unit price of 48 rather than reprice
		// from the item's 60 dollars, so the external budget is 4 × 48 = 192.
		budget.edit( "Amount", new Value( 4.0 ) );

		assertEquals( 48.0, budget.doubleValue( "SellingPrice" ), 1e-9 );
		assertEquals( 4 * 48.0, budget.doubleValue( "BudgetExtern" ), 1e-9 );
	}

	@Test
	void anInvoicesRoundingDifferenceInTheProjectsCurrencyGoesIntoItsRoundingPositionOnce() throws Exception {
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		Document invoice = application.createDocument( "InvoiceHeader" );
		// At rate 1.3, each line's 10.01 becomes 13.013, kept as 13.01. The header total, 20.02 ×
		// 1.3 = 26.026, rounds to 26.03, which is 0.01 more than the lines' 26.02.
		TestServer.setValues( invoice, "Project", project(), "Rate", 1.3, "InvoiceAmount2", 0.0 );
		for( int i = 0; i < 2; i++ ) {
			Document line = stored( application, "InvoiceLine", "AmountExternal", 10.01, "AmountExternal2", 13.01 );
			invoice.collectionValue( "InvoiceLines" ).add( new Value( line.createDocumentLink() ) );
		}
		for( int save = 1; save <= 5; save++ ) {
			invoice.save();
			Document stored = TestServer.reloaded( application, invoice );
			// From the second save on, a third line holds the 0.01 difference and the totals stay
			// at 20.02 and 26.03; later saves must not add the difference again.
			if( save >= 2 ) {
				Document rounding = application.load( stored.collectionValue( "InvoiceLines" ).getDocumentLink( 2 ) );
				assertEquals( 0.0, rounding.doubleValue( "AmountExternal" ), 1e-9 );
				assertEquals( 0.01, rounding.doubleValue( "AmountExternal2" ), 1e-9 );
				assertEquals( 20.02, stored.doubleValue( "InvoiceAmount" ), 1e-9 );
				assertEquals( 26.03, stored.doubleValue( "InvoiceAmount2" ), 1e-9 );
			}
		}
	}

	@Test
	void aJobIsPricedAtTheDatedPriceOfItsContractsOccupationInTheProjectsCurrency() throws Exception {
		// Without the module the job is priced at the occupation's hourly price, 40 h × 30 = 1200.
		// With it, the dated detail in the project's franc is used, 40 h × 80 = 3200, not the 90
		// dollar detail.
		DateTime from = new DateTime( "1.1.2026", true );
		Document prices = stored( application, "JobPriceInternal", "JobPriceDetails", TestServer.links(
			stored( application, "JobPriceDetail", "Currency", dollar, "Date", from, "Price", 90.0 ),
			stored( application, "JobPriceDetail", "Currency", franc, "Date", from, "Price", 80.0 ) ) );
		Document occupation = stored( application, "Occupation", "HourlyPriceInternal", 30.0, "JobPriceInternal", prices );
		// A calendar for the employee's branch, with 8 h days over 5 days, so the 40 h job fills
		// its planned week.
		stored( application, "Calendar", "Filiale", "Currencies", "WorkingHoursDay", 8.0, "WorkingDaysWeek", 5.0 );
		Document employee = stored( application, "Employee", "Filiale", "Currencies", "Contracts", TestServer.links( stored( application, "EmployeeContract",
			"ContractBegin", from, "Occupation", occupation ) ) );
		Document job = stored( application, "Job", "Project", project(), "Employee", employee, "EstimatedTime", 40.0,
			"BeginDatePlanning", new DateTime( "2.3.2026", true ), "EndDatePlanning", new DateTime( "6.3.2026", true ) );
		job.setProperty( "InternalPriceUseContractOccupation", true );
		// Priced before the module is installed.
		double without = new JobPricing( job, new ComputationCache(), false, null, null, true ).getEstimatedSalary();
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );

		assertEquals( 40 * 30, without, 1e-9 );
		assertEquals( 40 * 80, new JobPricing( job, new ComputationCache(), false, null, null, true ).getEstimatedSalary(), 1e-9 );
	}

	@Test
	void itemsToIncludeInAnOfferAreValuedInItsProjectsCurrency() throws Exception {
		// The two items are 60 and 100 dollars, which come to 48 and 80 francs.
		Document[] items = { stored( application, "Item", "SellingPrice", 60.0, "Currency", dollar ),
			stored( application, "Item", "SellingPrice", 100.0, "Currency", dollar ) };
		Document offer = stored( application, "OfferHeader", "Project", project(), "OfferStatus", "No Offer" );
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		View view = new View( application );
		view.setDocument( offer );

		view.fireAction( "IncludeItems" );

		double valued = 0;
		// Only the two items are summed, as the shown list may hold other items of the
		// installation.
		for( Document offered : (CollectionDocument) application.getCurrentView().getDocument() ) {
			for( Document item : items ) {
				valued += offered.createDocumentLink().equals( item.createDocumentLink() ) ? offered.doubleValue( "CurrentAssessableCost" ) : 0;
			}
		}
		assertEquals( 48.0 + 80.0, valued, 1e-9 );
	}

	@Test
	void aForeignInvoiceLineCostsItsItemsInItsProjectsCurrency() throws Exception {
		Document item = stored( application, "Item", "PurchasePrice", 40.0, "Currency", dollar );
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		Document line = application.createDocument( "ForeignInvoiceLine" );
		TestServer.setValues( line, "Project", project(), "NumberItemDbl", 3.0 );

		line.edit( "Item", new Value( item.createDocumentLink() ) );

		// 3 × 40 dollars ÷ 1.25 = 96 francs.
		assertEquals( 96.0, line.doubleValue( "AmountInternal" ), 1e-9 );
	}

	@Test
	void aProjectBilledInItsOwnCurrencyKeepsTheRateOne() throws Exception {
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		Document project = stored( application, "Project", "ParentProject", TestServer.topProject( application ), "Currency", franc,
			"ProjectCurrency", franc );

		// When the billing and project currencies are the same, any edited rate goes back to 1.
		project.edit( "Rate", new Value( 1.3 ) );

		assertEquals( 1.0, project.doubleValue( "Rate" ), 1e-9 );
	}

	@Test
	void linesOfAProjectInAnotherCurrencyThanTheirHeadersAreRefused() throws Exception {
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		// Both headers are in dollars while the project is in francs. Saving is refused with the
		// Project field marked invalid, and the line's currency is set to the project's franc.
		Document order = stored( application, "OrderHeader", "Currency", dollar );
		Document invoice = stored( application, "ForeignInvoiceHeader", "Currency", dollar );
		Document[] lines = { stored( application, "OrderLine", "Order", order, "Project", project() ),
			stored( application, "ForeignInvoiceLine", "Invoice", invoice, "Project", project() ) };
		for( Document line : lines ) {
			assertThrows( DatastoreException.class, line::save );
			assertTrue( line.getValidity().hasValidity( "Project" ) );
			assertEquals( franc.createDocumentLink(), line.documentLinkValue( "Currency" ) );
		}
	}
}
