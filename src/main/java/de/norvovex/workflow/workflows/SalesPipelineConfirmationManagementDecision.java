package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for the management decision on a sales pipeline entry.
 */
public class SalesPipelineConfirmationManagementDecision extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	/**
	 * The workflow is identified by the name of the SalesPipelineConfirmationManagementDecision
	 * constant, so renaming that constant changes the identifier.
	 */
	public SalesPipelineConfirmationManagementDecision( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.SalesPipelineConfirmationManagementDecision.name() );
	}
}
