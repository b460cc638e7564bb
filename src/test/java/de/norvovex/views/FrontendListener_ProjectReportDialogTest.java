package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.util.FilesetView;

import de.norvovex.projectile.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class FrontendListener_ProjectReportDialogTest {

	/** Without the office the saved report is printed as a page of its fields and offered. */
	@Test
	void printingWritesTheReportsFields() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		// The printed page goes to a fresh folder under target; the bsm.invoicePath property below
		// points the printing there.
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "report" );
		Document settings = ConfigDatastore.getInstance().getConfigDocument( "PrintingSettings", "Default" );
		// With the office disabled, printing writes the fields as a page. The finally block turns
		// it back on, because the settings document is shared configuration.
		settings.setValue( "EnableOpenOffice", false );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		try {
			// The angle brackets in the summary must come out escaped as &lt; and &gt; in the
			// page.
			Document report = saved( application, "ProjectReportDialog", "Summary", "On <time>" );

			act( report, "printReport" );

			String file = ( (FilesetView) application.getCurrentView() ).getFiles().getFiles().get( 0 );
			// Only the file name is taken from the offered path and then looked up in the folder.
			assertTrue( Files.readString( folder.resolve( file.substring( file.lastIndexOf( '/' ) + 1 ) ) )
				.contains( "<td>Summary</td><td>On &lt;time&gt;</td>" ) );
		} finally {
			settings.setValue( "EnableOpenOffice", true );
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	/** The state dialog's OK stores the state picked on the report. */
	@Test
	void okOfTheStateDialogStoresTheNewState() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Document report = saved( application, "ProjectReportDialog", "Status", "Draft" );
		act( report, "setState" );

		View dialog = application.getCurrentView();
		// The new state is picked in the dialog's own document, not in the report's document.
		dialog.getDocument().setValue( "Status", "Released" );
		// OK is performed through the button's own action, just as a click would perform it.
		application.performViewAction( dialog, ( (ButtonComponent) dialog.get( "OK" ) ).getOnAction() );

		// Reloading shows that the state was stored, not just set on the object.
		assertEquals( "Released", TestServer.reloaded( application, report ).stringValue( "Status" ) );
	}
}
