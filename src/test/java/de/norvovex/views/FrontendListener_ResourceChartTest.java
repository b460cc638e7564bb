package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ResourceChartTest {

	/** The resource chart is drawn for dates in order; equal dates are in order. */
	@Test
	void theChartNeedsDatesInOrder() throws Exception {
		Application application = TestServer.application();
		ChartRegistry.registerChart( "ResourceChart", "Draw", ChartListenerTest.ParameterChart.class );
		Document chart = application.createDocument( "ResourceChart" );
		chart.setValue( "ChartAction", new Value( "Draw" ) );
		// With neither date set, the chart stops at the first check.
		assertEquals( "Start and End must be set", act( chart, "PerformChart" ).getDialogs().get( 0 ).getMessage() );

		chart.setValue( "Start", new Value( new DateTime( 2026, 2, 1 ) ) );
		// An End one month before the Start is refused.
		chart.setValue( "End", new Value( new DateTime( 2026, 1, 1 ) ) );
		assertEquals( "Dates of start and end in wrong order", act( chart, "PerformChart" ).getDialogs().get( 0 ).getMessage() );

		// Start and End are now the same day, and equal dates pass the order check.
		chart.setValue( "End", new Value( new DateTime( 2026, 2, 1 ) ) );
		assertEquals( 0, act( chart, "PerformChart" ).getDialogs().size() );
		assertEquals( chart, application.getCurrentView().getDocument() );
	}
}
