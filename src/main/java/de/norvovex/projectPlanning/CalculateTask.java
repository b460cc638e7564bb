package de.norvovex.projectPlanning;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.queue.QueueTask;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanner;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.gui5.Gui5ProjectPlanning;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The forward or backward calculation of a project's plan, run in the background for a planning
 * view: the project planner plans the project (loaded afresh for the task) from the start point
 * with the view's configuration and options, then the calculated project is handed back to the
 * view that started the task, as its mode tells. 0, the planning view (MainView): it takes the
 * calculated projects, processes, jobs and milestones as its unsaved entities and saves them as
 * calculated; 1, the project table: it holds the project it handed in, which is now calculated;
 * 2, the gui5 planning: it copies the calculated times into its entries (updateProject) and keeps
 * the protocol's log report, if one was given, for its ShowLog. The
 * planning view is found among the open ones by its class, the gui5 plannings by their class and
 * project. Then the current view shows, as a dialog without action, that the
 * calculation of the project (its caption) is done, or the protocol's log when it holds errors.
 */
public class CalculateTask implements QueueTask {

	private final Project project;
	private final PlanViewConfiguration configuration;
	private final boolean applyEmployeeRestrictions;
	private final boolean usePassiveEmployees;
	private final boolean addOnlyActiveJobs;
	private final boolean removeClosedJobs;
	private final Date startPoint;
	private final boolean forward;
	private final double workingHoursDay;
	private final CalculationProtocol protocol;
	private final byte mode;
	private final String caption;

	/**
	 * The task of the client's user; the view's planning columns take no part in the calculation.
	 * The start point is the start for a forward calculation, else the end.
	 */
	public CalculateTask( String clientId, String userId, Project project, PlanViewConfiguration configuration,
			PlanningColumns planningColumns, boolean applyEmployeeRestrictions, boolean usePassiveEmployees,
			boolean addOnlyActiveJobs, boolean removeClosedJobs, Date startPoint, boolean forward, double workingHoursDay,
			CalculationProtocol protocol, byte mode, String caption ) {
		this.project = project;
		this.configuration = configuration;
		this.applyEmployeeRestrictions = applyEmployeeRestrictions;
		this.usePassiveEmployees = usePassiveEmployees;
		this.addOnlyActiveJobs = addOnlyActiveJobs;
		this.removeClosedJobs = removeClosedJobs;
		this.startPoint = startPoint;
		this.forward = forward;
		this.workingHoursDay = workingHoursDay;
		this.protocol = protocol;
		this.mode = mode;
		this.caption = caption;
	}

	@Override
	public void run( Application application ) throws Exception {
		// The planner changes the project object in place; every view below is handed that same
		// object.
		ProjectPlanner.calulateImpl( application, project, configuration, applyEmployeeRestrictions, usePassiveEmployees,
				addOnlyActiveJobs, removeClosedJobs, startPoint, forward, workingHoursDay, protocol );
		// Any other mode, 1 included, gets nothing but the closing dialog.
		if( mode == 0 ) {
			MainView view = findMainView( application );
			// With no planning view open any more, the results reach no view, but the dialog below
			// still shows.
			if( view != null ) {
				// Keyed by address, so an entry the flat list and the job search both return is
				// kept once; the job, put later, replaces it.
				Map<EntityAddress, Entity> calculated = new HashMap<EntityAddress, Entity>();
				FlatListConfiguration flatConfig = new FlatListConfiguration();
				flatConfig.addProjects();
				flatConfig.setIncludeProjects( true );
				flatConfig.addProcesses();
				flatConfig.addMilestones();
				// Deadlines are left out; jobs are added from findAllJobs rather than the flat
				// list.
				flatConfig.setIncludeDeadlines( false );
				for( Entity entity : project.flatten( flatConfig ) ) {
					calculated.put( new EntityAddress( entity ), entity );
				}
				for( Entity job : project.findAllJobs() ) {
					calculated.put( new EntityAddress( job ), job );
				}
				view.reloadData( calculated );
				view.setWasCalculated( true );
				view.installAll( null );
			}
		} else if( mode == 2 ) {
			for( View view : application.getViews() ) {
				// Every open gui5 planning of the same project id is updated, not only the first.
				if( view instanceof Gui5ProjectPlanning
						&& ( (Gui5ProjectPlanning) view ).getProject().getEntity().getId().equals( project.getId() ) ) {
					( (Gui5ProjectPlanning) view ).updateProject( project );
					( (Gui5ProjectPlanning) view ).setLastLog( protocol.getLogReport() );
				}
			}
		}
		// With errors the log is shown instead of the finished dialog, in whatever view is
		// current, which need not be the one that started the task.
		if( protocol.getLog().hasErrors() ) {
			application.getCurrentView().showLog( protocol.getLog() );
		} else {
			// The caption fills $0 of the message.
			application.getCurrentView().showDialog( new ViewDialog( (byte) 1,
					application.getCaption( "ProjectPlanning", "The calculation of $0 is finished", caption ), null ) );
		}
	}

	/** The open planning view; null when none is open any more. */
	private static MainView findMainView( Application application ) {
		// With several planning views open, only the first one listed gets the results.
		for( View view : application.getViews() ) {
			if( view instanceof MainView ) {
				return (MainView) view;
			}
		}
		return null;
	}
}
