package de.norvovex.views;

import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.FilesetView;

import de.norvovex.pmkernel.CreditNoteStatus;
import de.norvovex.projectile.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Simple credit notes: including with an export, printing through a template and through the
 * office queue.
 */
class FrontendListener_CreditNoteTest {

	@Test
	void includingBooksTheNoteAndExportsIt() throws Exception {
		Application application = TestServer.application();
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "credit" );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		try {
			Document note = saved( application, "CreditNote", "CreditNoteID", "GS-1", "Amount", 50.0 );
			// ExportType picks the export file: accounting gives export/accounting.csv under the
			// invoice path.
			note.setProperty( "ExportType", "accounting" );

			View view = ViewTests.act( note, "IncludeCreditNote" );

			assertEquals( CreditNoteStatus.INCLUDED.toString(), application.load( note.createDocumentLink() ).stringValue( "CreditNoteStatus" ) );
			// The export line starts with the type and the note's id.
			assertTrue( Files.readString( folder.resolve( "export/accounting.csv" ) ).startsWith( "CreditNote;" + note.getId() + ";" ) );

			view.fireAction( "IncludeCreditNote" );
			// A second include on the same view adds no dialog beyond the first one.
			assertEquals( 1, view.getDialogs().size(), "an included note is not included again" );
		} finally {
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	@Test
	void printingFillsTheTemplateAndOffersTheFile() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "credit" );
		Path template = folder.resolve( "credit.rtf" );
		// The placeholders take the note's CreditNoteID, its invoice's Description and the name of
		// that project's customer: GS-2, R-9 and ACME.
		Files.write( template, "{\\rtf $GutschriftNummer$ zu $RechnungsNummer$ an $Firma$}".getBytes( StandardCharsets.ISO_8859_1 ) );
		System.setProperty( "bsm.CreditTemplate", Path.of( "" ).toAbsolutePath().relativize( template ).toString() );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		// The EUR currency config lives only for this test and is deleted in finally.
		Document config = saved( application, "Config", "Currency", saved( application, "Currency", "PrintConstant", "EUR" ) );
		try {
			Document customer = saved( application, "Customer", "Name", "ACME" );
			// Note, invoice, project and customer are chained so that $Firma$ can be reached from
			// the note.
			Document project = saved( application, "Project", "Number", "P-1", "Customer", customer, "ParentProject", TestServer.topProject( application ) );
			Document invoice = saved( application, "InvoiceHeader", "Description", "R-9", "Project", project );
			Document note = saved( application, "CreditNote", "CreditNoteID", "GS-2", "Invoice", invoice );

			ViewTests.act( note, "Print" );

			assertEquals( "{\\rtf GS-2 zu R-9 an ACME}", Files.readString( folder.resolve( "Credit_GS-2.rtf" ), StandardCharsets.ISO_8859_1 ) );
			FilesetView download = (FilesetView) application.getCurrentView();
			// The file is offered under $invoices as Credit_ plus the CreditNoteID.
			assertEquals( "$invoices/Credit_GS-2.rtf", download.getFiles().getFiles().get( 0 ) );
		} finally {
			config.delete();
			System.clearProperty( "bsm.CreditTemplate" );
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	@Test
	void aQueuedPrintFillsTheOfficeTemplate() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "credit" );
		Files.write( folder.resolve( "credit.rtf" ), "{\\rtf $GutschriftNummer$ an $Firma$}".getBytes( StandardCharsets.ISO_8859_1 ) );
		Document settings = ConfigDatastore.getInstance().getConfigDocument( "PrintingSettings", "Default" );
		settings.setValue( "TemplatePath", folder.toString() );
		settings.setValue( "OOCreditTemplate", "credit.rtf" );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		// With bsm.openoffice.queue true the template comes from OOCreditTemplate in
		// PrintingSettings; no bsm.CreditTemplate is set here.
		System.setProperty( "bsm.openoffice.queue", "true" );
		Document config = saved( application, "Config", "Currency", saved( application, "Currency", "PrintConstant", "EUR" ) );
		try {
			Document customer = saved( application, "Customer", "Name", "ACME" );
			Document project = saved( application, "Project", "Number", "P-2", "Customer", customer, "ParentProject", TestServer.topProject( application ) );
			Document invoice = saved( application, "InvoiceHeader", "Description", "R-10", "Project", project );
			Document note = saved( application, "CreditNote", "CreditNoteID", "GS-3", "Invoice", invoice );

			ViewTests.act( note, "Print" );

			assertEquals( "{\\rtf GS-3 an ACME}", Files.readString( folder.resolve( "Credit_GS-3.rtf" ), StandardCharsets.ISO_8859_1 ) );
			FilesetView download = (FilesetView) application.getCurrentView();
			assertEquals( "$invoices/Credit_GS-3.rtf", download.getFiles().getFiles().get( 0 ) );
		} finally {
			config.delete();
			// Both settings are reset to fresh STRING values.
			settings.setValue( "TemplatePath", new Value( Value.STRING ) );
			settings.setValue( "OOCreditTemplate", new Value( Value.STRING ) );
			System.clearProperty( "bsm.openoffice.queue" );
			System.clearProperty( "bsm.invoicePath" );
		}
	}
}
