package de.norvovex.projectWorkflow;

import com.infodesire.v20.document.Value;

import java.util.Collection;

/**
 * The configuration of the project workflow, fetched from the application as a component.
 */
public interface ProjectWorkflowConfig {

	/** The project states (values of a project's Active field) that count as active. */
	Collection<Value> getActiveStates();

	/** Whether a project may go back to a passive state though time is booked on it; not by default. */
	default boolean getAllowBackToPassive() {
		return false;
	}

	/** The project states (values of a project's Active field) that count as closed; none by default. */
	default Collection<Value> getClosedStates() {
		return new java.util.ArrayList<>();
	}

	/** The project states (values of a project's Active field) of planning, before it is active; none by default. */
	default Collection<Value> getDesignStates() {
		return new java.util.ArrayList<>();
	}

	/** The project states (values of a project's Active field) that count as passive. */
	Collection<Value> getPassiveStates();
}
