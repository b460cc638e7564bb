package de.norvovex.charts.projectCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractProjectsChart;
import de.norvovex.figures.AbstractFigure;

import java.util.ArrayList;
import java.util.List;

/**
 * An overview of the projects: for each its name, state (Active), planned begin and end, the
 * estimated hours of its jobs and the hours tracked on them in the period.
 */
public class ProjectOverview extends AbstractProjectsChart {

	public ProjectOverview( Application application ) {
		super( application );
	}

	@Override
	protected List<String> lines( List<Document> projects, DateTime start, DateTime end ) {
		List<String> lines = new ArrayList<>();
		for ( Document project : projects ) {
			double estimated = AbstractFigure.sum( jobs( project ), "EstimatedTime" );
			// Tracked hours are limited to the period; estimated hours are not.
			double tracked = AbstractFigure.sum( timeBits( project, start, end ), "Time" );
			// Values are joined raw, so the sums print as Java doubles, e.g. 40.0 and 12.5.
			lines.add( project.stringValue( "Name" ) + " (" + project.stringValue( "Active" ) + ") " + project.stringValue( "ProjectBeginDatePlanning" )
				+ " - " + project.stringValue( "ProjectEndDatePlanning" ) + ": " + estimated + " h estimated, " + tracked + " h tracked" );
		}
		return lines;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformProjectOverview", getClass() );
	}
}
