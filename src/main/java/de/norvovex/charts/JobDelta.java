package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.AbstractFigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The planning delta of the projects' jobs. With JobDetail, each job's hours: estimated, tracked
 * in the period and still to do (TimeToCompletion), and the hours it comes out over or under its
 * estimate; without it, each job's planned begin and end against the first and last day tracked
 * on it in the period, with the days moved.
 */
public class JobDelta extends AbstractProjectsChart {

	private boolean jobDetail;

	public JobDelta( Application application ) {
		super( application );
	}

	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
		// Set here, before super.execute calls lines. The evaluate path does not set it, so it
		// keeps its last value, false at first.
		jobDetail = parameters.getDocument().booleanValue( "JobDetail" );
		return super.execute( parameters, interactive );
	}

	@Override
	protected List<String> lines( List<Document> projects, DateTime start, DateTime end ) {
		List<String> lines = new ArrayList<>();
		for ( Document project : projects ) {
			Map<DocumentLink, List<Document>> timeBitsByJob = new HashMap<>();
			for ( Document timeBit : timeBits( project, start, end ) ) {
				// Keyed by the tracking's Job link and looked up by each job's own link below.
				// Trackings of jobs outside jobs(project) are not shown.
				timeBitsByJob.computeIfAbsent( timeBit.documentLinkValue( "Job" ), key -> new ArrayList<>() ).add( timeBit );
			}
			for ( Document job : jobs( project ) ) {
				// A job with no tracking in the period sums to 0 and its tracked period reads "- -
				// -".
				List<Document> timeBits = timeBitsByJob.getOrDefault( job.createDocumentLink(), new ArrayList<>() );
				double tracked = AbstractFigure.sum( timeBits, "Time" );
				DateTime first = AbstractFigure.outerDate( timeBits, "Date", false, null );
				DateTime last = AbstractFigure.outerDate( timeBits, "Date", true, null );
				String line = project.stringValue( "Name" ) + " / " + job.stringValue( "Description" ) + ": ";
				if ( jobDetail ) {
					double estimated = job.doubleValue( "EstimatedTime" );
					double toDo = job.doubleValue( "TimeToCompletion" );
					// Estimated 40, tracked 25, to do 20 gives "5.0 h delta", five hours over; a
					// negative delta is under the estimate.
					line += estimated + " h estimated, " + tracked + " h tracked, " + toDo + " h to do, "
						+ ( tracked + toDo - estimated ) + " h delta";
				} else {
					DateTime begin = job.dateTimeValue( "BeginDatePlanning" );
					DateTime finish = job.dateTimeValue( "EndDatePlanning" );
					line += "planned " + period( begin, finish ) + ", tracked " + period( first, last )
						+ " (" + days( begin, first ) + " / " + days( finish, last ) + " days)";
				}
				lines.add( line );
			}
		}
		return lines;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformJobDelta", getClass() );
	}
}
