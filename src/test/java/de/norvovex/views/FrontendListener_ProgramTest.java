package de.norvovex.views;

import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ProgramTest {

	/** A program's monthly efforts are the hours tracked on each project by month of the period. */
	@Test
	void programMonthlyEffortsByProjectAndMonth() throws Exception {
		Application server = TestServer.application();
		// The report is read from the application's current view, so the action runs on a
		// ServletApplication with a user rather than on the bare server.
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		ValueList projects = new ValueList();
		// The portfolio test's project helper supplies the tracked hours; the expected line
		// assumes they sum to 3.0 h in 2026-03.
		projects.add( new Value( FrontendListener_PortfolioTest.project( application, "Quay" ).createDocumentLink() ) );
		Document program = saved( application, "Program", "Projects", new Value( projects ) );

		View view = new View( application );
		view.setDocument( program );
		view.fireAction( "executeReportProjectMonthlyEfforts" );

		ValueList lines = application.getCurrentView().getDocument().collectionValue( "Lines" );
		assertEquals( 1, lines.size() );
		// One line per project and month, as name, year-month, then hours with one decimal and
		// "h", e.g. "Quay 2026-03: 3.0 h".
		assertEquals( "Quay 2026-03: 3.0 h", lines.get( 0 ).stringValue() );
	}
}
