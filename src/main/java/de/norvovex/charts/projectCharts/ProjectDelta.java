package de.norvovex.charts.projectCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractProjectsChart;
import de.norvovex.figures.AbstractFigure;

import java.util.ArrayList;
import java.util.List;

/**
 * The planning delta of the projects: for each, its planned begin and end against those of its
 * last baseline (the PlanProject copied from it, days moved since) and against the first and last
 * day tracked on its jobs in the period, and the hours estimated for its jobs against the hours
 * tracked on them in the period.
 */
public class ProjectDelta extends AbstractProjectsChart {

	public ProjectDelta( Application application ) {
		super( application );
	}

	@Override
	protected List<String> lines( List<Document> projects, DateTime start, DateTime end ) {
		List<String> lines = new ArrayList<>();
		for ( Document project : projects ) {
			double estimated = AbstractFigure.sum( jobs( project ), "EstimatedTime" );
			List<Document> timeBits = timeBits( project, start, end );
			double tracked = AbstractFigure.sum( timeBits, "Time" );
			// Both dates are null when nothing was tracked in the period.
			DateTime first = AbstractFigure.outerDate( timeBits, "Date", false, null );
			DateTime last = AbstractFigure.outerDate( timeBits, "Date", true, null );
			DateTime begin = project.dateTimeValue( "ProjectBeginDatePlanning" );
			DateTime finish = project.dateTimeValue( "ProjectEndDatePlanning" );
			String line = project.stringValue( "Name" ) + ": planned " + period( begin, finish );
			Document baseline = lastBaseline( project );
			if ( baseline != null ) {
				DateTime baselineBegin = baseline.dateTimeValue( "ProjectBeginDatePlanning" );
				DateTime baselineEnd = baseline.dateTimeValue( "ProjectEndDatePlanning" );
				// The baseline dates come first and the current plan second, in the same order for
				// begin and end.
				line += ", baseline " + period( baselineBegin, baselineEnd ) + " (" + days( baselineBegin, begin ) + " / "
					+ days( baselineEnd, finish ) + " days)";
			}
			// The planned begin is compared with the first tracked day, and the planned end with
			// the last.
			line += ", tracked " + period( first, last ) + " (" + days( begin, first ) + " / " + days( finish, last ) + " days); "
				+ estimated + " h estimated, " + tracked + " h tracked, " + ( tracked - estimated ) + " h delta";
			lines.add( line );
		}
		return lines;
	}

	/** The plan project of the project's latest baseline (by the Baseline's Date); null without one. */
	private Document lastBaseline( Document project ) {
		// Without a PlanProject template no baselines exist to query.
		if ( application.getTemplate( "PlanProject" ) == null ) {
			return null;
		}
		Query query = Query.create( false, "PlanProject" );
		query.add( Query.exp( "BaselineSource", "=", new Value( project.createDocumentLink() ) ) );
		Document result = null;
		DateTime resultDate = null;
		for ( Document planProject : application.performQuery( query ) ) {
			Document baseline = planProject.followLink( "Baseline", false );
			DateTime date = baseline == null ? null : baseline.dateTimeValue( "Date" );
			// The first plan project found is the fallback. One with a dated Baseline replaces one
			// without, and a later date replaces an earlier one. Equal dates keep the first found.
			if ( result == null || date != null && ( resultDate == null || date.after( resultDate ) ) ) {
				result = planProject;
				resultDate = date;
			}
		}
		return result;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformProjectDelta", getClass() );
	}
}
