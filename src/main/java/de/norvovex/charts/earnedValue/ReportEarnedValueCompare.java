package de.norvovex.charts.earnedValue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The earned value of the projects compared with their reference baselines, the plan projects in
 * the input data: after the lines of ReportEarnedValue, for each baseline of a project the planned
 * value at the end of the period by the baseline's plan jobs, and its planned end next to the one
 * planned now.
 */
public class ReportEarnedValueCompare extends ReportEarnedValue {

	/**
	 * This is instance state filled by execute; lines reads whatever the last execute left here.
	 */
	private final List<Document> baselines = new ArrayList<>();

	public ReportEarnedValueCompare( Application application ) {
		super( application );
	}

	/** Takes the baselines from the input data, then shows the lines. */
	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
		// Cleared so that baselines of an earlier run do not carry over.
		baselines.clear();
		for( Document input : inputDocuments( parameters.getDocument() ) ) {
			if( "PlanProject".equals( input.getType() ) ) {
				baselines.add( input );
			}
		}
		// super.execute must run after the baselines are collected, since it leads to lines.
		return super.execute( parameters, interactive );
	}

	@Override
	protected List<String> lines( List<Document> projects, DateTime start, DateTime end ) {
		DateTime at = end != null ? end : new DateTime();
		// The lines of ReportEarnedValue come first, and the baseline lines are appended after
		// them.
		List<String> lines = super.lines( projects, start, end );
		for( Document baseline : baselines ) {
			// Only the baseline's plan jobs count, found by their Project link.
			Query query = Query.create( false, "PlanJob" );
			query.add( Query.exp( "Project", "=", new Value( baseline.createDocumentLink() ) ) );
			double planned = 0;
			for( Document job : application.performQuery( query ) ) {
				planned += plannedValue( job.doubleValue( "EstimatedTime" ), job.dateTimeValue( "BeginDatePlanning" ), job.dateTimeValue( "EndDatePlanning" ), at );
			}
			Document project = application.getDocument( baseline.documentLinkValue( "BaselineSource" ) );
			// The baseline's planned end is shown before the one its BaselineSource project plans
			// now.
			lines.add( baseline.stringValue( "Name" ) + " (" + application.getCaption( "Chart", "Baseline" ) + "): PV " + Math.round( planned * 100 ) / 100.0
				+ " h, " + application.getCaption( "Chart", "End" ) + " " + baseline.stringValue( "ProjectEndDatePlanning" ) + " / "
				+ project.stringValue( "ProjectEndDatePlanning" ) );
		}
		return lines;
	}
}
