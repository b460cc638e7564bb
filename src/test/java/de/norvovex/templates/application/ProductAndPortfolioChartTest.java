package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ProductAndPortfolioChartTest {

	/** A new product or portfolio chart whose template has a description gets its chart type's caption. */
	@ParameterizedTest
	@ValueSource( strings = { "ProductChart", "PortfolioChart" } )
	void newChartGetsItsCaption( String template ) throws Exception {
		Application application = TestServer.application();
		Document chart = new Document( application, template );
		// Preset to a value other than the template name, so the assertion shows that AfterCreate
		// overwrites an existing description with the chart type's caption.
		chart.setValue( "Description", "Chart" );
		application.fireTemplateEvent( chart, "AfterCreate" );
		assertEquals( template, chart.stringValue( "Description" ) );
	}
}
