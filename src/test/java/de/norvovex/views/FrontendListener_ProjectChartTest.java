package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ProjectChartTest {

	/**
	 * Builds an unsaved chart whose inputs link the given documents in the given order. Draw is
	 * registered on each call so that every test can use this helper on its own.
	 */
	private static Document chart( Application application, Document... inputs ) throws Exception {
		ChartRegistry.registerChart( "ProjectChart", "Draw", ChartListenerTest.ParameterChart.class );
		Document chart = application.createDocument( "ProjectChart" );
		chart.setValue( "ChartAction", new Value( "Draw" ) );
		for( Document input : inputs ) {
			chart.collectionValue( "Inputdata" ).add( input.createDocumentLink() );
		}
		return chart;
	}

	/** A project plan is drawn for exactly one project. */
	@Test
	void aProjectPlanNeedsOneProject() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Tower" );
		Document customer = saved( application, "Customer", "Name", "Acme" );

		// A customer as the only input is refused with a dialog; with the project as input there
		// is no dialog and the chart stays the current view.
		assertEquals( "Please select Project", act( chart( application, customer ), "PerformProjectPlan" ).getDialogs().get( 0 ).getMessage() );
		Document chart = chart( application, project );
		assertEquals( 0, act( chart, "PerformProjectPlan" ).getDialogs().size() );
		assertEquals( chart, application.getCurrentView().getDocument() );
	}

	/** The project list shows the chart's input projects. */
	@Test
	void theProjectListShowsTheInputProjects() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Tower" );
		Document customer = saved( application, "Customer", "Name", "Acme" );

		// The customer among the inputs is left out, so the project becomes the only entry.
		act( chart( application, customer, project ), "ProjectList" );

		ValueList entries = application.getCurrentView().getDocument().collectionValue( "Entries" );
		assertEquals( 1, entries.size() );
		assertEquals( project.createDocumentLink(), entries.get( 0 ).documentLinkValue() );
	}

	/** Any further report needs its dates; the customer milestones only customers. */
	@Test
	void reportsCheckDatesAndSelection() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Tower" );

		// No Start or End is set, so a report action not handled on its own stops at the date
		// check.
		assertEquals( "Start and End must be set", act( chart( application, project ), "PerformReport_Anything" ).getDialogs().get( 0 ).getMessage() );
		// Customer milestones on a project input show the selection message as the first dialog,
		// even though no dates are set.
		assertEquals( "Please select Customer",
			act( chart( application, project ), "PerformReport_CustomerMilestones" ).getDialogs().get( 0 ).getMessage() );
	}
}
