package de.norvovex.charts.projectCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.Cell;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.TemplateBasedValueFormat;
import com.infodesire.v20.gui.cgi.html.Text;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.charts.AbstractProjectileChart;
import de.norvovex.pmkernel.CriticalPathPlan;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.ConfigurationUtils;

/**
 * The critical path of a project: for each process and milestone of the plan calculated before,
 * its earliest and latest start and end, its slack in days and whether it lies on the critical
 * path. The planning views hand in the plan they calculated; made by the chart registry for the
 * project chart view, it calculates the plan of the project of the Inputdata itself, as a view
 * without a planning configuration does.
 */
public class CriticalPathPlanning extends AbstractProjectileChart {

	private static final String[] COLUMNS = { "Activity", "EarliestStart", "EarliestEnd", "LatestStart", "LatestEnd", "Slack",
		"Critical" };

	private Project project;
	private CriticalPathPlan plan;
	private DateTime start;
	private DateTime end;

	public CriticalPathPlanning( Application application ) {
		super( application, "CriticalPathPlanning" );
	}

	public CriticalPathPlanning( Application application, Project project, CriticalPathPlan plan ) {
		super( application, "CriticalPathPlanning" );
		this.project = project;
		this.plan = plan;
	}

	/** A row an activity of the plan; false when the plan has none. */
	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		// Without a handed-in plan, the first Inputdata entry must link to a project.
		if( plan == null ) {
			project = (Project) new DocumentEntityFactory( application.getDefaultDatastore() ).find( new EntityAddress( EntityType.PROJECT,
				parameters.collectionValue( "Inputdata" ).get( 0 ).documentLinkValue().getId() ) );
		}
		// Without Start or End the project's planned begin and end, as the planning view takes them.
		start = parameters.getValue( "Start" ).isNull() ? new DateTime( project.getProjectBeginDatePlanning() ) : parameters.dateValue( "Start" );
		end = parameters.getValue( "End" ).isNull() ? new DateTime( project.getProjectEndDatePlanning() ) : parameters.dateValue( "End" );
		// The plan is calculated once and kept. Later evaluate calls re-read Start and End but
		// reuse the plan.
		if( plan == null ) {
			plan = new CriticalPathPlan();
			// Uses the default planning configuration and the standard calendar's working hours a
			// day.
			plan.calculate( projectile, project, start.getTime(), end.getTime(),
				(ProjectPlanningStrategy) ConfigurationUtils.createDefaultConfiguration(), false, false, false,
				projectile.getStandardCalendar().getWorkingHoursDay() );
		}
		for( int x = 0; x < COLUMNS.length; x++ ) {
			addColumn( "default", x, COLUMNS[x], new TemplateBasedValueFormat() );
		}
		generateColumnHeaders();
		int y = 0;
		for( CriticalPathPlan.Activity activity : plan.getActivities() ) {
			// y is raised before use, so activities start at row 1 below the column headers. y > 0
			// then means at least one activity.
			y++;
			// Every entity that is not a milestone is cast to Process, so activities must be
			// milestones or processes.
			String caption = activity.getEntity().getEntityType() == EntityType.MILESTONE
				? application.getCaption( ( (Milestone) activity.getEntity() ).createLink() )
				: ( (Process) activity.getEntity() ).getCaption( false );
			setFieldValue( "Activity", y, caption );
			setFieldValue( "EarliestStart", y, day( activity.getEarliestStart() ) );
			setFieldValue( "EarliestEnd", y, day( activity.getEarliestEnd() ) );
			setFieldValue( "LatestStart", y, day( activity.getLatestStart() ) );
			setFieldValue( "LatestEnd", y, day( activity.getLatestEnd() ) );
			// A null slack leaves the cell empty. Otherwise it is shown with one decimal.
			if( activity.getSlack() != null ) {
				Cell slack = new Cell( activity.getSlack() );
				slack.setProperty( "PRECISION", "1" );
				setFieldValue( "Slack", y, slack );
			}
			setFieldValue( "Critical", y, activity.isCritical() ? application.getCaption( "Chart", "yes" ) : "" );
		}
		return y > 0;
	}

	/** The title with the project and the period, the earliest end of the project and the sheet. */
	@Override
	public void format( DocumentWriter doc ) {
		// Relies on evaluate having set project, start, end and plan.
		Text title = new Text( getTitle() + " " + application.getCaption( project.createLink() ) + ":  "
			+ start.getDateString() + " - " + end.getDateString() );
		title.setBold( true );
		doc.add( title );
		doc.add( new DocumentWriter.Space() );
		doc.add( new Text( application.getCaption( "Chart", "Earliest end" ) + ": " + day( plan.getEarliestEnd() ) ) );
		doc.add( new DocumentWriter.Space() );
		ChartUtils.addWorksheet( this, doc, "", "default" );
		ChartUtils.addDefaultParameterInfo( this, doc );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformCriticalPathPlanning", getClass() );
	}

	private static String day( PersonDayTime time ) {
		// A null time gives an empty cell.
		return time == null ? "" : new DateTime( time.getDay() ).getDateString();
	}
}
