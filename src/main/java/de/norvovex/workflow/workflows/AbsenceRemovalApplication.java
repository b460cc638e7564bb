package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for applying for the removal of an absence.
 */
public class AbsenceRemovalApplication extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public AbsenceRemovalApplication( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.AbsenceRemovalApplication.name() );
	}
}
