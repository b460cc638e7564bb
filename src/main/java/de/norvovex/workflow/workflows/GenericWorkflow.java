package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.util.Voters;

/**
 * Workflow for a generic approval.
 */
public class GenericWorkflow extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public GenericWorkflow( Application application ) {
		// The type name is fixed here and is not taken from ProjectileWorkflow.Type.
		super( (Voters) application.getComponentOfType( Voters.class ), application, "GenericWorkflow" );
	}
}
