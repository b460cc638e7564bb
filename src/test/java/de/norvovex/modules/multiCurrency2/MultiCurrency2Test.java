package de.norvovex.modules.multiCurrency2;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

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
		rates = new Document[] { stored( application, "ExchangeRate", "FromCurrency", "CHF", "ToCurrency", "USD", "Rate", 1.25 ),
			stored( application, "ExchangeRate", "FromCurrency", "EUR", "ToCurrency", "USD", "Rate", 1.1 ) };
	}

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
		Document item = stored( application, "Item", "PurchasePrice", 40.0, "SellingPrice", 60.0, "Currency", dollar );
		Server.getServer().installModule( "MultiCurrency2", "MultiCurrency2" );
		Document budget = application.createDocument( "Budget" );
		budget.setValue( "Project", project().createDocumentLink() );
		budget.setValue( "Amount", new Value( 3.0 ) );
		budget.edit( "Item", new Value( item.createDocumentLink() ) );

		assertEquals( 96.0, budget.doubleValue( "BudgetIntern" ), 1e-9 );
		assertEquals( 48.0, budget.doubleValue( "SellingPrice" ), 1e-9 );
	}
}
