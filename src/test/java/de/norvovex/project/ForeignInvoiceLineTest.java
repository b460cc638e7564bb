package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ForeignInvoiceLineTest {

	/** A supplier invoice's line adopts the invoice's rights and takes its surcharge from its project. */
	@Test
	void lineAdoptsTheInvoicesRightsAndTheProjectsSurcharge() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "SurchargeForWorkCost", new Value( 12.5 ) );
		TestServer.save( project );
		Document invoice = application.createDocument( "ForeignInvoice" );
		// The line must end up with this relatives group 7, taken from the invoice.
		AccessManager.getRights( invoice, true ).setRelatives( 7 );
		TestServer.save( invoice );
		Document line = saved( application, "ForeignInvoiceLine", "Invoice", invoice );
		line.setValue( "Project", new Value( project.createDocumentLink() ) );
		TestServer.save( line );
		// getLines reads this collection, so the line has to be listed here as well as linked
		// back.
		invoice.collectionValue( "ForeignInvoiceLines" ).add( line.createDocumentLink() );
		TestServer.save( invoice );

		ForeignInvoiceLine lineUtil = new ForeignInvoiceLine( line );
		// Not saved: on saving, the line's listener gives it its project's rights again.
		lineUtil.adoptHeaderRights( false );

		assertEquals( 7, line.getAccessRights().getRelatives() );
		// The line holds no surcharge of its own; the 12.5 comes from its project.
		assertEquals( 12.5, lineUtil.getSurchargeForWorkCost(), 1e-9 );
		assertEquals( line.getId(), new ForeignInvoice( invoice ).getLines().getDocument( 0 ).getId() );
	}
}
