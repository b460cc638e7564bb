package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.FilesetView;

import de.norvovex.projectile.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Contact actions: letters, office print, vCard, basis copies, blocking, report data and project
 * creation.
 */
class FrontendListener_ContactTest {

	/**
	 * The first file path the current FilesetView offers for download.
	 */
	private static String offered( Application application ) {
		return ( (FilesetView) application.getCurrentView() ).getFiles().getFiles().get( 0 );
	}

	@Test
	void aLetterIsFilledFromTheContactAndOffered() throws Exception {
		Application server = TestServer.application();
		// The letter is offered through a ServletApplication whose user is built on a bare User
		// document.
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "letter" );
		Path template = folder.resolve( "letter.rtf" );
		// Placeholders are written as $Field$; the template is written in ISO-8859-1 and read back
		// in the same charset.
		Files.write( template, "{\\rtf $Vorname$ $Nachname$}".getBytes( StandardCharsets.ISO_8859_1 ) );
		Document settings = ConfigDatastore.getInstance().getConfigDocument( "PrintingSettings", "Default" );
		// OpenOffice is switched off for this test and back on in finally.
		settings.setValue( "EnableOpenOffice", false );
		// bsm.LetterTemplate takes a path relative to the working directory.
		System.setProperty( "bsm.LetterTemplate", Path.of( "" ).toAbsolutePath().relativize( template ).toString() );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		try {
			Document contact = saved( application, "Contact", "Number", "C-1", "ContactFirstName", "Ann", "ContactName", "Doe" );

			act( contact, "PrintLetter" );

			String file = offered( application );
			// Only the name after the last slash is resolved in folder, because the offered path
			// carries a prefix rather than the folder.
			assertEquals( "{\\rtf Ann Doe}", Files.readString( folder.resolve( file.substring( file.lastIndexOf( '/' ) + 1 ) ), StandardCharsets.ISO_8859_1 ) );
		} finally {
			settings.setValue( "EnableOpenOffice", true );
			System.clearProperty( "bsm.LetterTemplate" );
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	@Test
	void theDocumentIsPrintedWithTheOfficeTemplateOfItsType() throws Exception {
		Application application = TestServer.application();
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "office" );
		Files.write( folder.resolve( "Contact.rtf" ), "{\\rtf $Name$ in $City$}".getBytes( StandardCharsets.ISO_8859_1 ) );
		Document settings = ConfigDatastore.getInstance().getConfigDocument( "PrintingSettings", "Default" );
		settings.setValue( "TemplatePath", folder.toString() );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		try {
			Document contact = saved( application, "Contact", "Name", "Doe", "City", "Bonn" );

			act( contact, "PrintDocument" );

			// The output is named after the type and id, Contact_ plus the id with .rtf, and
			// offered under $invoices.
			assertEquals( "$invoices/Contact_" + contact.getId() + ".rtf", offered( application ) );
			assertEquals( "{\\rtf Doe in Bonn}", Files.readString( folder.resolve( "Contact_" + contact.getId() + ".rtf" ), StandardCharsets.ISO_8859_1 ) );
		} finally {
			// TemplatePath is reset to a fresh STRING value.
			settings.setValue( "TemplatePath", new Value( Value.STRING ) );
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	@Test
	void theVCardIsWrittenAndOffered() throws Exception {
		Application application = TestServer.application();
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "vcard" );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		try {
			Document contact = saved( application, "Contact", "FirstName", "Ann", "Name", "Doe", "Email", "ann@example.org" );

			act( contact, "ExportVCard" );

			String card = Files.readString( Path.of( offered( application ) ) );
			// vCard lines end in CRLF; the card text is passed as the failure message.
			assertTrue( card.contains( "FN:Ann Doe\r\n" ) && card.contains( "EMAIL;TYPE=INTERNET:ann@example.org\r\n" ), card );
		} finally {
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	@Test
	void theCopiesOfABasisContactTakeItsData() throws Exception {
		Application application = TestServer.application();
		Document basis = saved( application, "Contact", "Name", "Doe", "City", "Bonn", "BasisContact", true );
		// The copy starts in Köln and links back to basis; basis lists it in AllCopyContacts so
		// the update can reach it.
		Document copy = saved( application, "Contact", "Name", "Doe", "City", "Köln", "BasisContact", false, "ContactBasisLink", basis );
		ValueList copies = new ValueList();
		copies.add( copy );
		basis.setValue( "AllCopyContacts", copies );
		basis.save();

		act( basis, "UpdateDataFromBasis" );

		Document stored = application.load( copy.createDocumentLink() );
		assertEquals( "Bonn", stored.stringValue( "City" ) );
		// Taking the basis data keeps the copy's link to the basis.
		assertEquals( basis.createDocumentLink(), stored.documentLinkValue( "ContactBasisLink" ) );
	}

	@Test
	void togglingBlocksTheContact() throws Exception {
		Application application = TestServer.application();
		Document contact = saved( application, "Contact", "Name", "Doe", "Blocked", false );

		act( contact, "ToggleBlocked" );

		assertTrue( application.load( contact.createDocumentLink() ).booleanValue( "Blocked" ) );
	}

	@Test
	void reportDataIsASpreadsheetOfTheContact() throws Exception {
		Application application = TestServer.application();
		Document contact = saved( application, "Contact", "Name", "Doe" );

		act( contact, "GenerateReportData" );

		String file = offered( application );
		assertTrue( file.startsWith( "$reports/" ) );
		// The offered $reports/ path maps to the reports folder in the working directory; the file
		// and its folder are deleted afterwards.
		Path report = Path.of( "reports", file.substring( "$reports/".length() ) );
		try {
			assertTrue( Files.readString( report ).contains( ">Doe<" ) );
		} finally {
			Files.delete( report );
			Files.delete( report.getParent() );
		}
	}

	@Test
	void aProjectIsCreatedForTheContactsCustomer() throws Exception {
		Application application = TestServer.application();
		Document customer = saved( application, "Customer", "Name", "ACME" );
		Document contact = saved( application, "Contact", "Name", "Doe", "Customer", customer );

		act( contact, "CreateProject" );

		Document project = application.getCurrentView().getDocument();
		assertEquals( "Project", project.getType() );
		assertEquals( new Value( customer.createDocumentLink() ), project.getValue( "Customer" ) );
	}
}
