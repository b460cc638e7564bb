package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_MultiMatrixChartTest {

	/** The matrix is drawn over two different axes, a timeline with its dates and a result type. */
	@Test
	void theMatrixNeedsTwoAxesItsDatesAndAResult() throws Exception {
		Application application = TestServer.application();
		// The Draw action set in ChartAction is registered with a chart class, so the final, valid
		// call can draw.
		ChartRegistry.registerChart( "MultiMatrixChart", "Draw", ChartListenerTest.ParameterChart.class );
		Document chart = application.createDocument( "MultiMatrixChart" );
		chart.setValue( "ChartAction", new Value( "Draw" ) );
		chart.setValue( "Axis_X", new Value( "Projects" ) );
		// The checks come in order: distinct axes, then dates, then a result type; each step fixes
		// one fault so the next message comes up.
		chart.setValue( "Axis_Y", new Value( "Projects" ) );
		assertEquals( "Selecting the same for the X and the Y-axis is not allowed",
			act( chart, "Perform_Report_MultiMatrix" ).getDialogs().get( 0 ).getMessage() );

		chart.setValue( "Axis_Y", new Value( "Timeline" ) );
		assertEquals( "Start and End must be set", act( chart, "Perform_Report_MultiMatrix" ).getDialogs().get( 0 ).getMessage() );

		chart.setValue( "Start", new Value( new DateTime( 2026, 1, 1 ) ) );
		chart.setValue( "End", new Value( new DateTime( 2026, 12, 31 ) ) );
		assertEquals( "At least one result type must be selected",
			act( chart, "Perform_Report_MultiMatrix" ).getDialogs().get( 0 ).getMessage() );

		chart.collectionValue( "ResultMode" ).add( new Value( "Hours" ) );
		// With all three met no dialog is raised and the chart stays the document of the current
		// view.
		assertTrue( act( chart, "Perform_Report_MultiMatrix" ).getDialogs().isEmpty() );
		assertEquals( chart, application.getCurrentView().getDocument() );
	}

	/** Only the filters of the scopes on an axis are enabled. */
	@Test
	void theAxesEnableTheirFilters() throws Exception {
		Application application = TestServer.application();
		Document chart = application.createDocument( "MultiMatrixChart" );
		chart.setValue( "Axis_X", new Value( "OccupationTT" ) );
		chart.setValue( "Axis_Y", new Value( "Timeline" ) );

		// Projects is on neither axis, so its filter stays disabled.
		act( chart, "CheckAxis" );

		assertTrue( chart.getProperty( "Axis_Occupations", "Enabled" ).booleanValue() );
		assertTrue( chart.getProperty( "Axis_Start", "Enabled" ).booleanValue() );
		assertFalse( chart.getProperty( "Axis_Projects", "Enabled" ).booleanValue() );
	}
}
