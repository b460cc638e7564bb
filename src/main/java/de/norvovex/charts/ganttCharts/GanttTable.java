package de.norvovex.charts.ganttCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.selection.ReportSelection;

import de.norvovex.charts.AbstractProjectileChart;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.ProjectDocument;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Gantt table of the projects in the input data from Start to End: a row for each job of a
 * project and its subprojects with its planned begin and end, and a column for each week of the
 * period marked "X" where the job is planned in that week. With Display "CSV" the rows are written
 * separated by semicolons.
 */
public class GanttTable extends AbstractProjectileChart implements ReportBasedChart<DocumentBasedChartParameters> {

	private int y;

	public GanttTable( Application application ) {
		super( application, "GanttTable" );
	}

	/** Sample job for designing the layout. */
	@Override
	public DocumentTemplate[] createReportSamples() {
		return new DocumentTemplate[] { application.getTemplate( "Job" ) };
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		List<Date> weeks = new ArrayList<>();
		Calendar week = Calendar.getInstance();
		week.setTime( parameters.dateTimeValue( "Start" ).dateOnly().getTime() );
		// Moves Start back to the first day of its week in the default locale, so each column
		// begins on a week boundary. A mid-week Start still gets the week that contains it.
		week.set( Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek() );
		// Takes every week that starts on or before End. If End lies before that first week start,
		// no week columns are made and only the three fixed columns remain.
		for( Date end = parameters.dateTimeValue( "End" ).getTime(); !week.getTime().after( end ); week.add( Calendar.WEEK_OF_YEAR, 1 ) ) {
			weeks.add( week.getTime() );
		}
		// Three fixed columns (job, begin, end) come before the weeks, so week i sits at index i +
		// 3.
		Object[] row = new Object[weeks.size() + 3];
		row[0] = application.getCaption( "Chart", "Job" );
		row[1] = application.getCaption( "Chart", "Begin" );
		row[2] = application.getCaption( "Chart", "End" );
		for( int i = 0; i < weeks.size(); i++ ) {
			row[i + 3] = weeks.get( i );
		}
		// y is a field shared with addJobs. Resetting it makes each evaluate start again at row 0.
		y = 0;
		setRow( y++, row );
		for( Document input : inputDocuments( parameters ) ) {
			if( "Project".equals( input.getType() ) ) {
				addJobs( new ProjectDocument( input ), weeks );
			}
		}
		return y > 1 || noData( result );
	}

	private void addJobs( Project project, List<Date> weeks ) {
		for( Job job : project.getJobs() ) {
			Date begin = job.getBeginDatePlanning();
			Date end = job.getEndDatePlanning();
			Object[] row = new Object[weeks.size() + 3];
			row[0] = job.getDescription();
			row[1] = begin;
			row[2] = end;
			// A job missing its planned begin or end still gets a row, but no week marks.
			for( int i = 0; i < weeks.size() && begin != null && end != null; i++ ) {
				// The start of the following week, seven days of milliseconds later.
				Date next = new Date( weeks.get( i ).getTime() + 7L * 24 * 60 * 60 * 1000 );
				// Marks an overlap with [week, next). For a week starting on the 1st, a job from
				// the 3rd to the 4th gets "X", and so does one ending exactly on the 1st.
				row[i + 3] = !begin.before( next ) || end.before( weeks.get( i ) ) ? null : "X";
			}
			setRow( y++, row );
		}
		for( Project subproject : project.getSubprojects() ) {
			// Subproject jobs follow the project's own jobs, depth first, at any depth.
			addJobs( subproject, weeks );
		}
	}

	@Override
	public void format( DocumentWriter doc ) {
		Document parameters = chartParameters.getDocument();
		doc.add( getTitle() + ": " + parameters.getValue( "Start" ).stringValue() + " - " + parameters.getValue( "End" ).stringValue() );
		if( !"CSV".equals( parameters.stringValue( "Display" ) ) ) {
			ChartUtils.addWorksheet( this, doc, "", "default" );
			return;
		}
		// Each row's cell strings are joined with ";" as they are.
		for( int row = 0; row <= spreadSheet.getMaxY(); row++ ) {
			StringBuilder line = new StringBuilder();
			for( int x = 0; x <= spreadSheet.getMaxX(); x++ ) {
				line.append( x > 0 ? ";" : "" ).append( spreadSheet.get( x, row ).getString() );
			}
			doc.add( line.toString() );
		}
	}

	@Override
	public ReportSelection getReportSelection( DocumentBasedChartParameters parameters ) {
		return new ReportSelection();
	}

	@Override
	public boolean isDesigneableReport() {
		return true;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "GanttChart", "GanttTable", getClass() );
	}
}
