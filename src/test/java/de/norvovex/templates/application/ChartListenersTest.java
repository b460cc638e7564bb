package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ChartListenersTest {

	/** A new chart whose template has a description gets its chart type's caption as description. */
	@ParameterizedTest
	@ValueSource( strings = { "AccountChart", "AssessmentChart", "CapacityChart", "ContactChart", "CostCenterChart",
		"EarnedValue", "EffortChart" } )
	void newChartGetsItsCaption( String template ) throws Exception {
		Application application = TestServer.application();
		Document chart = new Document( application, template );
		chart.setValue( "Description", "Chart" );
		// The document is built with new, and AfterCreate is fired explicitly to run the listener.
		application.fireTemplateEvent( chart, "AfterCreate" );
		// The preset description Chart is replaced; the expected caption is the template name
		// itself.
		assertEquals( template, chart.stringValue( "Description" ) );
	}
}
