package de.norvovex.views.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/** The form of a script chart document. */
class ScriptChartViewTest {

	/**
	 * The chart is not saved before the form opens. The form's Save is what stores it.
	 */
	@Test
	void theFormIsSavedIntoTheChartDocument() throws Exception {
		Application application = TestServer.application();
		Document chart = application.createDocument( "ScriptChart" );
		chart.setValue( "Name", new Value( "Sales" ) );
		View view = new ScriptChartView().createView( application, chart );
		assertEquals( "Sales", view.getDocument().stringValue( "Name" ) );

		view.getDocument().setValue( "Name", new Value( "Sales by region" ) );
		view.fireAction( "Save" );

		// The chart is read back through a new link, to see the stored name rather than the form's
		// copy.
		Document stored = application.getDocument( new DocumentLink( chart ) );
		assertEquals( "Sales by region", stored.stringValue( "Name" ) );
		// once stored the name is fixed
		assertFalse( view.getDocument().getProperty( "Name", "Enabled" ).booleanValue() );
	}

	@Test
	void parametersAreReadByTheirFullNameAndTheChartGoesToTheClipboard() throws Exception {
		Application application = TestServer.application();
		Document chart = application.createDocument( "ScriptChart" );
		chart.setValue( "Name", new Value( "Years" ) );
		ValueList parameters = chart.collectionValue( "Parameters" );
		// "YearEnd" starts with "Year". It must not match, since parameters are found by their
		// full name. The two "Year" entries keep their order, so the second is "2021".
		parameters.add( new Value( "Year=2020" ) );
		parameters.add( new Value( "YearEnd=2030" ) );
		parameters.add( new Value( "Year=2021" ) );
		// The list is set back on the chart so the added entries are there even if collectionValue
		// returned a copy.
		chart.setValue( "Parameters", parameters );
		chart.save();
		ScriptChartView view = (ScriptChartView) new ScriptChartView().createView( application, chart );

		ValueList years = view.getParameterData( "Year" );
		assertEquals( 2, years.size() );
		assertEquals( "2021", years.get( 1 ).stringValue() );

		view.fireAction( "ToClipboard" );
		// The first PersonalClipboard document is taken as the one the action filled.
		Document clipboard = application.performQuery( com.infodesire.v20.datastore.Query.create( false, "PersonalClipboard" ) ).getDocument( 0 );
		assertEquals( new Value( chart.createDocumentLink() ), clipboard.collectionValue( "Documents" ).get( 0 ) );
	}
}
