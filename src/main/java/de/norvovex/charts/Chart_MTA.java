package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

/**
 * The milestone trend analysis of the projects in the input data: each milestone of a project with
 * the day it was defined, the day it is planned for and the days from Start to it, or that it is
 * reached; then the trend of the project's planned end over its baselines (the plan projects taken
 * of it), each with the days it lies before or after the end planned now.
 */
public class Chart_MTA extends AbstractProjectileChart {

	public Chart_MTA( Application application ) {
		super( application, "Chart_MTA" );
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		// Start is optional here; without it the days are counted from new DateTime().
		DateTime start = parameters.getValue( "Start" ).isNull() ? new DateTime() : parameters.dateTimeValue( "Start" );
		int y = 0;
		setRow( y++, application.getCaption( "Chart", "Milestone" ), application.getCaption( "Chart", "Defined" ),
			application.getCaption( "Chart", "Planned" ), application.getCaption( "Chart", "Days" ) );
		for( Document project : inputDocuments( parameters ) ) {
			// Only projects are shown; portfolios and programs are not expanded, unlike in
			// AbstractProjectsChart.
			if( !"Project".equals( project.getType() ) ) {
				continue;
			}
			setRow( y++, project.getDisplayName() );
			Query query = Query.create( false, "Milestone" );
			query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
			// Milestones are listed earliest first.
			query.ascend( "Date" );
			for( Document milestone : application.performQuery( query ) ) {
				DateTime date = milestone.dateTimeValue( "Date" );
				// A closed milestone shows "Reached" in place of the days.
				setRow( y++, "  " + milestone.stringValue( "Description" ), milestone.dateTimeValue( "DefinitionDate" ), date,
					milestone.booleanValue( "MilestoneClosed" ) ? application.getCaption( "Chart", "Reached" ) : days( start, date ) );
			}
			DateTime end = project.dateTimeValue( "ProjectEndDatePlanning" );
			Query baselines = Query.create( false, "PlanProject" );
			baselines.add( Query.exp( "BaselineSource", "=", new Value( project.createDocumentLink() ) ) );
			for( Document planProject : application.performQuery( baselines ) ) {
				Document baseline = planProject.followLink( "Baseline" );
				DateTime planned = planProject.dateTimeValue( "ProjectEndDatePlanning" );
				// Days from the end planned now to the baseline's end: with the end now 10 March
				// and a baseline end of 7 March, this is -3. A missing Baseline link leaves the
				// date empty.
				setRow( y++, "  " + application.getCaption( "Chart", "Baseline" ), baseline == null ? null : baseline.dateTimeValue( "Date" ),
					planned, days( end, planned ) );
			}
		}
		// The header is row 0, so any project adds a row and the no-data path is skipped.
		return y > 1 || noData( result );
	}

	/** The days from the one day to the other, none when either is missing. */
	private Object days( DateTime from, DateTime to ) {
		// Gives null and an unsigned number, not the "-" and "+" of AbstractProjectsChart.days.
		return from == null || to == null ? null : from.daysUntil( to );
	}

	@Override
	public void format( DocumentWriter doc ) {
		formatWorksheet( doc, "Start" );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformMTAChart", getClass() );
	}
}
