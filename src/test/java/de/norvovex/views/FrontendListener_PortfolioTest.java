package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_PortfolioTest {

	/**
	 * Creates a project planned from 2 to 31 March with a 10-hour job. It has one 3-hour time bit
	 * inside that period and one 2-hour bit on 1 April, outside it.
	 */
	static Document project( Application application, String name ) throws Exception {
		Document project = application.createDocument( "Project" );
		project.setValue( "Name", new Value( name ) );
		project.setValue( "ProjectBeginDatePlanning", new Value( new DateTime( 2026, 3, 2 ) ) );
		project.setValue( "ProjectEndDatePlanning", new Value( new DateTime( 2026, 3, 31 ) ) );
		// The project is saved quietly, before the job that links to it.
		project.saveQuietly();
		Document job = saved( application, "Job", "Project", project, "EstimatedTime", 10.0 );
		saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime( 2026, 3, 4 ) ), "Time", 3.0 );
		saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime( 2026, 4, 1 ) ), "Time", 2.0 );
		return project;
	}

	/** The project overview of a portfolio has a line for each of its projects, over their planned months. */
	@Test
	void projectOverviewListsTheProjects() throws Exception {
		Application server = TestServer.application();
		// The overview runs through a servlet application whose user is built from a new, unsaved
		// User document.
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		ValueList projects = new ValueList();
		projects.add( new Value( project( application, "Pier" ).createDocumentLink() ) );
		Document portfolio = saved( application, "Portfolio", "Projects", new Value( projects ) );

		act( portfolio, "executeProjectOverview" );

		ValueList lines = application.getCurrentView().getDocument().collectionValue( "Lines" );
		assertEquals( 1, lines.size() );
		// Only the 3 hours inside the planned months count as tracked; the April bit is left out.
		assertEquals( true, lines.get( 0 ).stringValue().startsWith( "Pier" ) && lines.get( 0 ).stringValue().endsWith( "10.0 h estimated, 3.0 h tracked" ) );
	}

	/** With the chart dialog configured, the chart runs on confirming the dialog, over the period set in it. */
	@Test
	void chartDialogRunsTheChartOverItsPeriod() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Document config = ConfigDatastore.readConfigDocument( "Projectile", "Default" );
		// Turning this on makes the overview open the chart dialog first. The finally removes the
		// value so other tests see the default.
		config.setValue( "ShowChartDialogInProjects", new Value( true ) );
		try {
			ValueList projects = new ValueList();
			projects.add( new Value( project( application, "Dock" ).createDocumentLink() ) );
			Document portfolio = saved( application, "Portfolio", "Projects", new Value( projects ) );

			act( portfolio, "executeProjectOverview" );
			View dialog = application.getCurrentView();
			// Ending the period on 3 March falls before the only March time bit, so nothing is
			// tracked.
			dialog.getDocument().setValue( "End", new Value( new DateTime( 2026, 3, 3 ) ) );
			dialog.fireAction( "performChartOK" );

			ValueList lines = application.getCurrentView().getDocument().collectionValue( "Lines" );
			assertEquals( true, lines.get( 0 ).stringValue().endsWith( "0.0 h tracked" ) );
		} finally {
			config.removeValue( "ShowChartDialogInProjects" );
		}
	}
}
