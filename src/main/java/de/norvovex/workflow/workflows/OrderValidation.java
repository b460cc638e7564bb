package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for validating an order.
 */
public class OrderValidation extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	/**
	 * The workflow is identified by the name of its ProjectileWorkflow.Type constant, so renaming
	 * it changes that identifier.
	 */
	public OrderValidation( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.OrderValidation.name() );
	}
}
