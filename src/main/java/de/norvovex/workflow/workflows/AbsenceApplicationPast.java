package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for applying for an absence in the past.
 */
public class AbsenceApplicationPast extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public AbsenceApplicationPast( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.AbsenceApplicationPast.name() );
	}
}
