package de.norvovex.modules.projectCurrency;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/** The module ProjectCurrency: a project keeps its own currency. */
class ProjectCurrencyTest {

	@Test
	void aProjectKeepsItsCurrencyWhenItsCustomerBillsInAnother() throws Exception {
		Application application = TestServer.application();
		Document franc = stored( application, "Currency", "PrintConstant", "CHF" );
		Document customer = stored( application, "Customer", "Currency", stored( application, "Currency", "PrintConstant", "USD" ) );
		// Installation is server-wide, so the finally below removes the module even when an
		// assertion fails.
		Server.getServer().installModule( ProjectCurrencyModule.MODULE_NAME, ProjectCurrencyModule.MODULE_NAME );
		try {
			Document project = application.createDocument( "Project" );
			TestServer.setValues( project, "Currency", franc );

			// The customer bills in dollars; with the module, the project's franc must survive
			// this edit.
			project.edit( "Customer", new Value( customer.createDocumentLink() ) );

			assertEquals( franc.createDocumentLink(), project.documentLinkValue( "Currency" ) );
		} finally {
			Server.getServer().installModule( ProjectCurrencyModule.MODULE_NAME, null );
		}
	}
}
