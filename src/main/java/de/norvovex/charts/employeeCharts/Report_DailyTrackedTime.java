package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.figures.AbstractFigure;
import de.norvovex.pmkernel.DocumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The time the employees of "Inputdata" tracked day by day from Start to End: a line for each
 * employee and day with the hours of their time bits. The chart's lines are the "Lines" of the
 * document of the view it shows.
 */
public class Report_DailyTrackedTime extends AbstractReportBasedChart {

	public Report_DailyTrackedTime( Application application ) {
		super( application, "Report_DailyTrackedTime" );
	}

	/** One sample of a report line: a document of the chart's name. */
	@Override
	public DocumentTemplate[] createReportSamples() {
		return new DocumentTemplate[] { new DocumentTemplate( application.getDefaultDatastore().getName(), getName() ) };
	}

	/** The day's entries of the employee, by day (yyyy-mm-dd): the hours tracked. */
	protected Map<String, String> days( Document employee, DateTime start, DateTime end ) {
		// Keys are yyyy-mm-dd, so the TreeMap orders the days by date. Several time bits on one
		// day are summed.
		Map<String, Double> hours = new TreeMap<>();
		// Job.Employee is followed through the time bit's job to its employee.
		for ( Document timeBit : performQuery( DocumentType.TIME_BIT, "Job.Employee", "Date", employee, start, end ) ) {
			hours.merge( day( timeBit.dateTimeValue( "Date" ) ), timeBit.doubleValue( "Time" ), Double::sum );
		}
		Map<String, String> days = new TreeMap<>();
		hours.forEach( ( day, time ) -> days.put( day, time + " h" ) );
		return days;
	}

	protected static String day( DateTime date ) {
		// The format is zero-padded year-month-day, for example 2000-03-07, which keeps the string
		// order the same as date order.
		return String.format( "%1$tY-%1$tm-%1$td", date.getTime() );
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		// The lines are built only to test whether there are any.
		return !lines( parameters ).isEmpty();
	}

	/** The lines as a view; an error when there are none. */
	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
		List<String> lines = lines( parameters.getDocument() );
		return linesView( lines );
	}

	private List<String> lines( Document parameters ) {
		List<String> lines = new ArrayList<>();
		DateTime start = parameters.dateTimeValue( "Start" );
		DateTime end = parameters.dateTimeValue( "End" );
		// Each link in Inputdata is one employee; a link that resolves to no document is skipped.
		for ( Value input : parameters.collectionValue( "Inputdata" ) ) {
			Document employee = application.getDocument( input.documentLinkValue() );
			if ( employee != null ) {
				String name = application.getCaption( input.documentLinkValue(), false );
				// Lines follow the order of Inputdata, then the day order within each employee.
				days( employee, start, end ).forEach( ( day, entry ) -> lines.add( name + " " + day + ": " + entry ) );
			}
		}
		return lines;
	}

	/**
	 * The layouts the report can be shown in: one for each stored report (ReportDefinition) on the
	 * chart's report lines (its DocumentType the chart's name).
	 */
	public List<ReportSelection> getAvailableReportSelections() {
		Query query = Query.create( false, "ReportDefinition" );
		// Only report definitions made for this chart's lines qualify, matched by DocumentType
		// equal to the chart's name.
		query.add( Query.exp( "DocumentType", "=", new Value( getName() ) ) );
		List<ReportSelection> selections = new ArrayList<>();
		for ( Document report : application.performQuery( query ) ) {
			selections.add( new ReportSelection( report.stringValue( "Name" ) ) );
		}
		return selections;
	}

	@Override
	public boolean isDesigneableReport() {
		return true;
	}

	/** The documents of the type whose employee field links the employee, their date field from start to end. */
	protected List<Document> performQuery( String type, String employeeField, String dateField, Document employee,
			DateTime start, DateTime end ) {
		// Passing the start and end on unchanged bounds the date field of the documents returned.
		return AbstractFigure.documents( application, type, dateField, start, end,
			Query.exp( employeeField, "=", new Value( employee.createDocumentLink() ) ) ).getDocuments();
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "EmployeeChart", "PerformReport_DailyTrackedTime", getClass() );
	}
}
