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

class FrontendListener_ProductChartTest {

	/** The licence overview takes the module heads with modules that the free text finds and draws its chart over them. */
	@Test
	void theLicenceOverviewChartsTheModuleHeadsFound() throws Exception {
		Application application = TestServer.application();
		Document module = saved( application, "Module", "Name", "Core" );
		Document head = application.createDocument( "ModuleHead" );
		head.setValue( "Name", new Value( "Licence server" ) );
		head.collectionValue( "SubModules" ).add( module.createDocumentLink() );
		head.save();
		// A second head also matches the free text but has no modules, so it must stay out of the
		// input data.
		saved( application, "ModuleHead", "Name", "Licence client" );
		// Registers ParameterChart for the ProductChart type under the action name that
		// ChartAction is set to below.
		ChartRegistry.registerChart( "ProductChart", "PerformLicenseOverviewChart", ChartListenerTest.ParameterChart.class );
		Document chart = application.createDocument( "ProductChart" );
		chart.setValue( "ChartAction", new Value( "PerformLicenseOverviewChart" ) );
		chart.setValue( "DocumentType", new Value( "ModuleHead" ) );
		chart.setValue( "Freetext", new Value( "Licence" ) );

		// AddDocuments runs first so that the overview has input data to draw; the overview itself
		// does not search the free text.
		act( chart, "AddDocuments" );
		act( chart, "PerformLicenseOverviewChart" );

		assertEquals( 1, chart.collectionValue( "Inputdata" ).size() );
		// The one input left is the head that links the Core module.
		assertEquals( head.createDocumentLink(), chart.collectionValue( "Inputdata" ).get( 0 ).documentLinkValue() );
		assertEquals( chart, application.getCurrentView().getDocument() );
	}
}
