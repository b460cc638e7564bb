package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.util.FilesetView;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

class FrontendListener_ActionTest {

	private static ValueList offered( Application application, View view ) {
		return application.getCollectionManager().getCollection( ( (FieldComponent) view.get( "Contact" ) ).getCollection() );
	}

	@Test
	void theContactChoicesAreTheProjectCustomersUnblockedContacts() throws Exception {
		Application application = TestServer.application();
		Document zoe = saved( application, "Contact", "Name", "Zoe" );
		Document blocked = saved( application, "Contact", "Name", "Max", "Blocked", true );
		Document amy = saved( application, "Contact", "Name", "Amy" );
		Document customer = saved( application, "Customer", "Name", "Client" );
		for( Document contact : new Document[] { zoe, blocked, amy } ) {
			customer.collectionValue( "Contacts" ).add( contact.createDocumentLink() );
		}
		TestServer.save( customer );
		Document project = saved( application, "Project", "Customer", customer );
		Document action = application.createDocument( "Action" );
		action.setValue( "Project", new Value( project.createDocumentLink() ) );
		// Contact holds a value of link type with no target, so the field exists before the
		// project is confirmed.
		action.setValue( "Contact", new Value( Value.DOCUMENT_LINK ) );

		ValueList contacts = offered( application, act( action, "OnConfirm_Project" ) );

		// Max is blocked and left out. Amy is expected before Zoe even though Zoe was added first.
		assertEquals( 2, contacts.size() );
		assertEquals( amy.createDocumentLink(), contacts.get( 0 ).documentLinkValue() );
		assertEquals( zoe.createDocumentLink(), contacts.get( 1 ).documentLinkValue() );
	}

	@Test
	void aProjectWithoutCustomerOffersNoContactAndDropsALostOne() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Internal" );
		Document action = application.createDocument( "Action" );
		action.setValue( "Project", new Value( project.createDocumentLink() ) );
		// A link to a contact id that does not exist, which the action must clear.
		action.setValue( "Contact", new Value( new DocumentLink( "Contact", "deleted" ) ) );

		View view = act( action, "AfterViewCreation" );

		// Without a customer the Contact field is offered the collection named Empty.
		assertEquals( "Empty", ( (FieldComponent) view.get( "Contact" ) ).getCollection() );
		assertTrue( action.getValue( "Contact" ).isNull() );
	}

	@Test
	void theMaintenanceSheetIsFilledAndOfferedForDownload() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		// The folder is created under target, so the template and the generated sheet stay inside
		// the build output.
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "maintenance" );
		Path template = folder.resolve( "maintenance.rtf" );
		// The template is written in ISO-8859-1 and the sheet is read back in the same charset, so
		// the two byte strings compare directly.
		Files.write( template, "{\\rtf Projekt $ProjektNummer$: $ProjektBezeichnung$ ($Ansprechpartner$)}".getBytes( StandardCharsets.ISO_8859_1 ) );
		// The template path is given relative to the working directory.
		System.setProperty( "bsm.MaintenanceTemplate", Path.of( "" ).toAbsolutePath().relativize( template ).toString() );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		try {
			Document project = saved( application, "Project", "Number", "P-7", "Description", "Bridge" );
			Document contact = saved( application, "Contact", "Name", "Ann" );
			// The slash in the action name becomes an underscore in the sheet's file name,
			// Maintenance_check_pump.rtf.
			Document action = saved( application, "Action", "Action", "check/pump", "Project", project, "Contact", contact );
			View view = new View( application );
			view.setDocument( action );

			view.fireAction( "PrintMaintenanceAccess" );

			String sheet = new String( Files.readAllBytes( folder.resolve( "Maintenance_check_pump.rtf" ) ), StandardCharsets.ISO_8859_1 );
			// Each $…$ placeholder is replaced with the project's number, its description and the
			// contact's name.
			assertEquals( "{\\rtf Projekt P-7: Bridge (Ann)}", sheet );
			FilesetView download = (FilesetView) application.getCurrentView();
			// The file is written in the folder named by bsm.invoicePath, but the download lists
			// it under the $invoices/ prefix.
			assertEquals( "$invoices/Maintenance_check_pump.rtf", download.getFiles().getFiles().get( 0 ) );
		} finally {
			// Cleared in finally so that later tests never see this test's template or folder.
			System.clearProperty( "bsm.MaintenanceTemplate" );
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	@Test
	void anUnsavedActionPrintsNothing() throws Exception {
		Application application = TestServer.application();
		Document action = application.createDocument( "Action" );

		View view = act( action, "PrintMaintenanceAccess" );

		// An unsaved action gets one dialog and no download view.
		assertEquals( 1, view.getDialogs().size() );
		assertFalse( application.getShownViews().stream().anyMatch( shown -> shown instanceof FilesetView ) );
	}
}
