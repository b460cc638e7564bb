package de.norvovex.charts.earnedValue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;

import de.norvovex.charts.AbstractProjectileChart;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Progress;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.ProjectDocument;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The earned value analysis of the projects in the input data from Start to End, in hours: at the
 * end of each month of the period and at End the planned value (see ReportEarnedValue), the earned
 * value (each job's estimated hours by the state last reported up to the day, else by its State),
 * the actual hours tracked up to the day, the schedule and cost variances and indexes. The jobs
 * are those of the subprojects and, with IncludeParentProject, of the projects themselves.
 */
public class EarnedValueChart extends AbstractProjectileChart {

	public EarnedValueChart( Application application ) {
		super( application, "EarnedValueChart" );
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		List<Job> jobs = new ArrayList<>();
		for( Document input : inputDocuments( parameters ) ) {
			if( "Project".equals( input.getType() ) ) {
				// IncludeParentProject only decides on the input project's own jobs; the jobs of
				// subprojects at every depth are always taken.
				addJobs( new ProjectDocument( input ), parameters.booleanValue( "IncludeParentProject" ), jobs );
			}
		}
		if( jobs.isEmpty() ) {
			return noData( result );
		}
		Date end = parameters.dateTimeValue( "End" ).getTime();
		List<Date> days = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		for( Date day : DateUtils.dates( parameters.dateTimeValue( "Start" ).getTime(), end ) ) {
			calendar.setTime( day );
			// Only month ends before End are kept, so End is never listed twice. For example,
			// Start 15 January and End 10 March give 31 January, the last of February, then 10
			// March.
			if( calendar.get( Calendar.DAY_OF_MONTH ) == calendar.getActualMaximum( Calendar.DAY_OF_MONTH ) && day.before( end ) ) {
				days.add( day );
			}
		}
		// End is always the last column of the analysis, whether or not it is a month end.
		days.add( end );
		int y = 0;
		setRow( y++, application.getCaption( "Chart", "Date" ), "PV", "EV", "AC", "SV", "CV", "SPI", "CPI" );
		for( Date day : days ) {
			double planned = 0;
			double earned = 0;
			double actual = 0;
			for( Job job : jobs ) {
				double state = state( job, day );
				// Jobs without planned begin or end count with their full estimated hours; see
				// plannedValue.
				planned += ReportEarnedValue.plannedValue( job.getEstimatedTime(), dateTime( job.getBeginDatePlanning() ),
					dateTime( job.getEndDatePlanning() ), new DateTime( day ) );
				earned += job.getEstimatedTime() * state;
				actual += job.findTrackedTime( null, day, TimeTrackingCache.NO_CACHE );
			}
			// SV and CV are earned minus planned and earned minus actual. SPI and CPI are null,
			// not infinite, when planned or actual hours are 0.
			setRow( y++, day, planned, earned, actual, earned - planned, earned - actual, planned > 0 ? earned / planned : null,
				actual > 0 ? earned / actual : null );
		}
		return true;
	}

	private void addJobs( Project project, boolean ownJobs, List<Job> jobs ) {
		if( ownJobs ) {
			jobs.addAll( project.getJobs() );
		}
		for( Project subproject : project.getSubprojects() ) {
			// Below the top project a subproject's own jobs always count.
			addJobs( subproject, true, jobs );
		}
	}

	private static DateTime dateTime( Date date ) {
		return date == null ? null : new DateTime( date );
	}

	/** The share of the job done on the day: the state last reported up to it, else its State (in percent). */
	public static double state( Job job, Date day ) {
		Progress progress = job.findProgress( day, TimeTrackingCache.NO_CACHE );
		// A reported state is already a share from 0 to 1; State is in percent and is divided by
		// 100 to match.
		return progress.getState() != null ? progress.getState() : job.getDocument().doubleValue( "State" ) / 100;
	}

	@Override
	public void format( DocumentWriter doc ) {
		formatWorksheet( doc, "Start", "End" );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "EarnedValue", "EVA", getClass() );
	}
}
