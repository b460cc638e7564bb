package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.selection.ReportSelection;

import java.util.List;

/**
 * Base of the charts written as reports: evaluate computes the report lines from the chart
 * parameters and adds the files written to the result, or marks the result invalid. They run where
 * the spreadsheet charts run, so they are projectile charts whose page is their report.
 */
public abstract class AbstractReportBasedChart extends AbstractProjectileChart
	implements ReportBasedChart<DocumentBasedChartParameters> {

	public AbstractReportBasedChart() {
	}

	public AbstractReportBasedChart( Application application, String chartName ) {
		super( application, chartName );
	}

	/** The template of report lines like the document: its type and fields. */
	public DocumentTemplate createChartTemplate( Document document ) {
		return new DocumentBasedTemplate( document, application.getDefaultDatastore().getName(), true );
	}

	/** No templates of its own by default. */
	public void createGlobalTemplates() {
	}

	public void createSessionTemplates( Application application ) {
	}

	/**
	 * Goes through execute, so a subclass that overrides execute changes doChart as well.
	 */
	public ChartResult doChart( DocumentBasedChartParameters parameters, boolean interactive ) {
		return execute( parameters, interactive );
	}

	/** Writes the report lines of the parameters into the result; false when there were none. */
	public abstract boolean evaluate( Document parameters, ChartResult result );

	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
		// The view shows the parameters document itself; evaluate fills the result.
		ChartResult result = new ChartResult( new View( parameters.getDocument() ) );
		// The boolean from evaluate is dropped; the result is returned either way.
		evaluate( parameters.getDocument(), result );
		return result;
	}

	/** A report lays out no sheet: its lines are written by evaluate. */
	@Override
	public void format( DocumentWriter doc ) {
	}

	/** The full report of the name, over all fields of the report lines. */
	public ReportDefinition getReportDefinition( String name, Document parameters ) {
		return new ReportDefinition( name, name, true );
	}

	@Override
	public ReportSelection getReportSelection( DocumentBasedChartParameters parameters ) {
		return new ReportSelection();
	}

	/** The lines as the "Lines" of a view of the chart's name; an error when there are none. */
	protected ChartResult linesView( List<String> lines ) {
		// No lines gives a message result instead of an empty view.
		if ( lines.isEmpty() ) {
			return new ChartResult( application.getCaption( "Chart", "No data found" ) );
		}
		Document chart = new Document( application, getName() );
		for ( String line : lines ) {
			// One value per line, in the order of the list.
			chart.collectionValue( "Lines" ).add( new Value( line ) );
		}
		View view = new View( application );
		view.setDocument( chart );
		// The caption is looked up under "Chart" with the chart's name as the key.
		view.setCaption( application.getCaption( "Chart", getName() ) );
		return new ChartResult( view );
	}

	public abstract void registerChart();
}
