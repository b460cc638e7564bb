package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for applying for an absence.
 */
public class AbsenceApplication extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public AbsenceApplication( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.AbsenceApplication.name() );
	}
}
