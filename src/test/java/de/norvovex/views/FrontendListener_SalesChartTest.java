package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_SalesChartTest {

	/** The economic evaluation is drawn over projects only. */
	@Test
	void theEconomicEvaluationNeedsAProject() throws Exception {
		Application application = TestServer.application();
		ChartRegistry.registerChart( "SalesChart", "Draw", ChartListenerTest.ParameterChart.class );
		Document customer = saved( application, "Customer", "Name", "Acme" );
		Document project = saved( application, "Project", "Name", "Tower" );
		Document chart = application.createDocument( "SalesChart" );
		chart.setValue( "ChartAction", new Value( "Draw" ) );
		// A customer as the only input is refused.
		chart.collectionValue( "Inputdata" ).add( customer.createDocumentLink() );
		assertEquals( "No project selected", act( chart, "Report_EconomicEvaluation" ).getDialogs().get( 0 ).getMessage() );

		// Clearing removes the customer, so the project is the only input.
		chart.collectionValue( "Inputdata" ).clear();
		chart.collectionValue( "Inputdata" ).add( project.createDocumentLink() );
		assertEquals( 0, act( chart, "Report_EconomicEvaluation" ).getDialogs().size() );
		assertEquals( chart, application.getCurrentView().getDocument() );
	}

	/** The earnings forecast needs both dates. */
	@Test
	void theForecastNeedsBothDates() throws Exception {
		Application application = TestServer.application();
		// This chart has no action set and no inputs, yet the missing dates are what it reports
		// first.
		Document chart = application.createDocument( "SalesChart" );

		assertEquals( "Start and End must be set", act( chart, "Report_EarningsForecast" ).getDialogs().get( 0 ).getMessage() );
	}
}
