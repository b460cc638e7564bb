package de.norvovex.charts.earnedValue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractProjectsChart;
import de.norvovex.figures.AbstractFigure;

import java.util.ArrayList;
import java.util.List;

/**
 * The earned value of the projects at the end of the period, in hours: the planned value (each
 * job's estimated hours by the share of its planning days gone), the earned value (its estimated
 * hours by its State in percent) and the actual hours tracked up to the end.
 */
public class ReportEarnedValue extends AbstractProjectsChart {

	public ReportEarnedValue( Application application ) {
		super( application );
	}

	@Override
	protected List<String> lines( List<Document> projects, DateTime start, DateTime end ) {
		// Without an end the values are taken at the moment of evaluation.
		DateTime at = end != null ? end : new DateTime();
		List<String> lines = new ArrayList<>();
		for ( Document project : projects ) {
			double planned = 0;
			double earned = 0;
			for ( Document job : jobs( project ) ) {
				double estimated = job.doubleValue( "EstimatedTime" );
				planned += plannedValue( estimated, job.dateTimeValue( "BeginDatePlanning" ), job.dateTimeValue( "EndDatePlanning" ), at );
				// State is in percent, so 20 estimated hours at State 40 earn 8.
				earned += estimated * job.doubleValue( "State" ) / 100;
			}
			// The actual hours are tracked from the very beginning (null start) up to at.
			double actual = AbstractFigure.sum( timeBits( project, null, at ), "Time" );
			// PV and EV are rounded to two decimals, for example 12.3456 to 12.35; AC is shown as
			// summed.
			lines.add( project.stringValue( "Name" ) + ": PV " + Math.round( planned * 100 ) / 100.0 + " h, EV " + Math.round( earned * 100 ) / 100.0
				+ " h, AC " + actual + " h" );
		}
		return lines;
	}

	/**
	 * The planned value on the day at: the estimated hours (planned from begin to finish) by the
	 * share of the planned period gone, all of them without a planned period.
	 */
	static double plannedValue( double estimated, DateTime begin, DateTime finish, DateTime at ) {
		// The share is clamped to 0..1: 0 before begin and 1 after finish. For example, with begin
		// day 0, finish day 10 and at day 4, 20 estimated hours give 8.
		double share = begin == null || finish == null || !finish.after( begin ) ? 1
			: Math.max( 0, Math.min( 1, ( at.getTime().getTime() - begin.getTime().getTime() )
				/ (double) ( finish.getTime().getTime() - begin.getTime().getTime() ) ) );
		return estimated * share;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "EarnedValue", "PerformReportEarnedValue", getClass() );
	}
}
