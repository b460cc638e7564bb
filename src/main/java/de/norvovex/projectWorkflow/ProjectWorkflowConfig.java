package de.norvovex.projectWorkflow;

import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.ProjectActivity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The configuration of the project workflow, fetched from the application as a component. Each
 * call answers a new list, since callers add to it.
 */
public class ProjectWorkflowConfig implements ApplicationComponent {

	/** The project states (values of a project's Active field) that count as active: "Active". */
	public Collection<Value> getActiveStates() {
		return states( ProjectActivity.ACTIVE );
	}

	/** Whether a project may go back to a passive state though time is booked on it; not by default. */
	public boolean getAllowBackToPassive() {
		return false;
	}

	/** The project states (values of a project's Active field) that count as closed; none by default. */
	public Collection<Value> getClosedStates() {
		return states();
	}

	/** The project states (values of a project's Active field) of planning, before it is active; none by default. */
	public Collection<Value> getDesignStates() {
		return states();
	}

	/** Whether a workflow's chart is shown without asking for its parameters first; not by default. */
	public boolean getHideChartParameterDialog() {
		return false;
	}

	/** The project states (values of a project's Active field) that count as passive: "Passive". */
	public Collection<Value> getPassiveStates() {
		return states( ProjectActivity.PASSIVE );
	}

	/** The most days the presences of employees may be planned for at once: a month, 31. */
	public int getTrackEmployeePresencesMaxDays() {
		return 31;
	}

	private static Collection<Value> states( ProjectActivity... activities ) {
		Collection<Value> states = new ArrayList<Value>();
		for( ProjectActivity activity : activities ) {
			states.add( new Value( activity.toString() ) );
		}
		return states;
	}
}
