package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;

import de.norvovex.workflow.constants.ProjectileWorkflow;

/**
 * Workflow for confirming the time tracked on a project.
 */
public class ProjectTimetrackingConfirmation extends TimetrackingConfirmation {

	/**
	 * This only sets the workflow type; everything else comes from TimetrackingConfirmation.
	 */
	public ProjectTimetrackingConfirmation( Application application ) {
		super( application, ProjectileWorkflow.Type.ProjectTimetrackingConfirmation.name() );
	}
}
