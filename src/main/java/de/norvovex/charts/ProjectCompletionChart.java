package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.document.Document;

import de.norvovex.charts.earnedValue.EarnedValueChart;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.ProjectDocument;

import java.util.Date;

/**
 * The completion of the projects in the input data at End (now without one): for each job of a
 * project and its subprojects the estimated hours, the hours tracked up to End, its state (the
 * last progress reported up to End, else its State) and the hours earned by it; each project closes
 * with its sums and its completion, the earned share of its estimated hours.
 */
public class ProjectCompletionChart extends AbstractProjectileChart {

	public ProjectCompletionChart( Application application ) {
		super( application, "ProjectCompletionChart" );
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		// Without End the completion is taken at the moment of evaluation.
		Date end = parameters.getValue( "End" ).isNull() ? new Date() : parameters.dateTimeValue( "End" ).getTime();
		int y = 0;
		setRow( y++, application.getCaption( "Chart", "Job" ), application.getCaption( "Chart", "Estimated" ),
			application.getCaption( "Chart", "Tracked" ), application.getCaption( "Chart", "State" ), application.getCaption( "Chart", "Earned" ) );
		for( Document input : inputDocuments( parameters ) ) {
			if( !"Project".equals( input.getType() ) ) {
				continue;
			}
			// These are fresh per project: [0] estimated, [1] tracked, [2] earned hours.
			// Subprojects add into the sums of the project they were reached from.
			double[] sums = new double[3];
			y = addJobs( new ProjectDocument( input ), end, y, sums );
			// The closing row puts the completion in the State column. For example, 40 earned of
			// 80 estimated hours gives 50; it is 0 without estimated hours.
			setRow( y++, input.getDisplayName(), sums[0], sums[1], sums[0] > 0 ? 100 * sums[2] / sums[0] : 0.0, sums[2] );
		}
		return y > 1 || noData( result );
	}

	/** Adds the rows of the jobs of the project and its subprojects from row y, summing estimated, tracked and earned hours. */
	private int addJobs( Project project, Date end, int y, double[] sums ) {
		for( Job job : project.getJobs() ) {
			double state = EarnedValueChart.state( job, end );
			// Counts tracked time from the very beginning (null) up to end, without a cache.
			double tracked = job.findTrackedTime( null, end, TimeTrackingCache.NO_CACHE );
			// state is a share from 0 to 1, shown in percent; earned is estimated hours by that
			// share.
			setRow( y++, job.getDescription(), job.getEstimatedTime(), tracked, 100 * state, job.getEstimatedTime() * state );
			sums[0] += job.getEstimatedTime();
			sums[1] += tracked;
			sums[2] += job.getEstimatedTime() * state;
		}
		for( Project subproject : project.getSubprojects() ) {
			// The walk is depth first: a subproject's rows follow its parent's jobs, and rows
			// continue at the y it returns.
			y = addJobs( subproject, end, y, sums );
		}
		return y;
	}

	@Override
	public void format( DocumentWriter doc ) {
		formatWorksheet( doc, "End" );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformCompletionChart", getClass() );
	}
}
