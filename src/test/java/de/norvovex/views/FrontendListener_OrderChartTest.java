package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_OrderChartTest {

	/** A chart over a period is refused without both dates and drawn with them. */
	@Test
	void aPeriodChartNeedsBothDates() throws Exception {
		Application application = TestServer.application();
		// The chart class is registered for the OrderChart type under the "Draw" action that the
		// document selects below.
		ChartRegistry.registerChart( "OrderChart", "Draw", ChartListenerTest.ParameterChart.class );
		Document chart = application.createDocument( "OrderChart" );
		chart.setValue( "ChartAction", new Value( "Draw" ) );
		chart.setValue( "Start", new Value( new DateTime( 2026, 1, 1 ) ) );
		// Only Start is set, so the action must refuse with this message.
		assertEquals( "Start and End must be set", act( chart, "Report_EffortJobs" ).getDialogs().get( 0 ).getMessage() );

		chart.setValue( "End", new Value( new DateTime( 2026, 3, 31 ) ) );
		// With both dates set, no dialog may appear.
		assertTrue( act( chart, "Report_EffortJobs" ).getDialogs().isEmpty() );
		// Drawing leaves the chart document in the current view.
		assertEquals( chart, application.getCurrentView().getDocument() );
	}

	/** The billed efforts report shows a failing chart's error instead of throwing it. */
	@Test
	void billedEffortsShowTheChartsError() throws Exception {
		Application application = TestServer.application();
		ChartRegistry.registerChart( "OrderChart", "Draw", ChartListenerTest.ParameterChart.class );
		Document chart = application.createDocument( "OrderChart" );
		chart.setValue( "ChartAction", new Value( "Draw" ) );
		// The dialog is expected to carry exactly this text, as the assertion below shows.
		chart.setValue( "Fail", new Value( "No efforts" ) );

		View view = act( chart, "PerformReport_BilledEfforts" );

		assertEquals( "No efforts", view.getDialogs().get( 0 ).getMessage() );
	}
}
