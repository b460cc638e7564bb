package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.ProjectDocument;

/**
 * The structure of the projects in the input data: a row for each project, its subprojects below it
 * and its jobs, indented by their depth, with planned begin and end, estimated hours and state
 * (Active of a project, State in percent of a job).
 */
public class ProjectStructureChart extends AbstractProjectileChart {

	/**
	 * The row counter is a field because the recursive addProject writes rows through it.
	 */
	private int y;

	public ProjectStructureChart( Application application ) {
		super( application, "ProjectStructureChart" );
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		// The reset is needed because the same instance may evaluate more than once; the header
		// takes row 0.
		y = 0;
		setRow( y++, application.getCaption( "Chart", "Structure" ), application.getCaption( "Chart", "Begin" ),
			application.getCaption( "Chart", "End" ), application.getCaption( "Chart", "Estimated" ), application.getCaption( "Chart", "State" ) );
		for( Document input : inputDocuments( parameters ) ) {
			if( "Project".equals( input.getType() ) ) {
				addProject( new ProjectDocument( input ), "" );
			}
		}
		// Only the header was written, so no project was in the input data.
		if( y == 1 ) {
			return noData( result );
		}
		return true;
	}

	private void addProject( Project project, String indent ) {
		// The cast requires every project reached, subprojects included, to be a ProjectDocument;
		// any other kind throws ClassCastException.
		Document document = ( (ProjectDocument) project ).getDocument();
		setRow( y++, indent + document.getDisplayName(), document.dateTimeValue( "ProjectBeginDatePlanning" ),
			document.dateTimeValue( "ProjectEndDatePlanning" ), null, project.getActive() );
		// Subprojects come before the project's own jobs, each level indented by two more spaces.
		for( Project subproject : project.getSubprojects() ) {
			addProject( subproject, indent + "  " );
		}
		for( Job job : project.getJobs() ) {
			// State is written as text with a percent sign, not as a number.
			setRow( y++, indent + "  " + job.getDescription(), job.getBeginDatePlanning(), job.getEndDatePlanning(),
				job.getEstimatedTime(), job.getDocument().doubleValue( "State" ) + " %" );
		}
	}

	/** The title with the day the structure is shown for, then the rows. */
	@Override
	public void format( DocumentWriter doc ) {
		formatWorksheet( doc, "Start" );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformProjectStructureChart", getClass() );
	}
}
