package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.AbstractFigure;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts over projects: the projects are those the parameters' "Inputdata" link, a
 * portfolio or program standing for its "Projects"; the period is Start to End, open where
 * missing. The chart's lines are the "Lines" of the document of the view it shows.
 */
public abstract class AbstractProjectsChart extends AbstractReportBasedChart {

	/**
	 * No chart name is passed here; getName() names both the report sample and the view of the
	 * lines.
	 */
	protected AbstractProjectsChart( Application application ) {
		super( application, null );
	}

	/** One sample of a report line: a document of the chart's name. */
	@Override
	public DocumentTemplate[] createReportSamples() {
		return new DocumentTemplate[] { new DocumentTemplate( application.getDefaultDatastore().getName(), getName() ) };
	}

	/** The days from the one date to the other, signed; "-" when one is missing. */
	protected static String days( DateTime from, DateTime to ) {
		if ( from == null || to == null ) {
			return "-";
		}
		// Signed from the first date to the second: 1 to 4 March gives "+3", a day back gives
		// "-1", the same day "0" with no sign.
		long days = from.daysUntil( to );
		return ( days > 0 ? "+" : "" ) + days;
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		// Only tells whether there is any line and writes nothing into the result; execute
		// computes the lines anew.
		return !lines( projects( parameters ), parameters.dateTimeValue( "Start" ), parameters.dateTimeValue( "End" ) ).isEmpty();
	}

	/** The lines as a view; an error when there are none. */
	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
		Document document = parameters.getDocument();
		// Replaces the base execute, so evaluate is not run on this path.
		List<String> lines = lines( projects( document ), document.dateTimeValue( "Start" ), document.dateTimeValue( "End" ) );
		return linesView( lines );
	}

	@Override
	public boolean isDesigneableReport() {
		return true;
	}

	/** The chart's lines over the projects in the period. */
	protected abstract List<String> lines( List<Document> projects, DateTime start, DateTime end );

	/** The dates from begin to end; "-" for one missing. */
	protected static String period( DateTime begin, DateTime end ) {
		// With only begin set this reads "<begin> - -"; with neither, "- - -".
		return ( begin == null ? "-" : begin.getDateString() ) + " - " + ( end == null ? "-" : end.getDateString() );
	}

	/** The jobs of the project. */
	protected static List<Document> jobs( Document project ) {
		Query query = Query.create( false, "Job" );
		query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
		List<Document> jobs = new ArrayList<>();
		for ( Document job : project.getApplication().performQuery( query ) ) {
			jobs.add( job );
		}
		return jobs;
	}

	/** The time bits tracked on the project's jobs in the period. */
	public static List<Document> timeBits( Document project, DateTime start, DateTime end ) {
		List<Document> timeBits = new ArrayList<>();
		for ( Document job : jobs( project ) ) {
			// A project without jobs gives an empty list.
			timeBits.addAll( AbstractFigure.timeBits( job, start, end ).getDocuments() );
		}
		return timeBits;
	}

	private List<Document> projects( Document parameters ) {
		List<Document> projects = new ArrayList<>();
		for ( Document document : inputDocuments( parameters ) ) {
			// A project is taken as it is; any other input is expanded through its "Projects", and
			// links that no longer resolve are dropped. Nothing is deduplicated, so a project
			// named directly and also through a portfolio is listed twice.
			if ( "Project".equals( document.getType() ) ) {
				projects.add( document );
			} else {
				for ( Value project : document.collectionValue( "Projects" ) ) {
					Document linked = application.getDocument( project.documentLinkValue() );
					if ( linked != null ) {
						projects.add( linked );
					}
				}
			}
		}
		return projects;
	}
}
