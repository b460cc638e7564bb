package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;

import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for the secondary confirmation of an offer.
 */
public class OfferConfirmationSecondary extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	/**
	 * The workflow is identified by the name of the OfferConfirmation_Secondary constant, so
	 * renaming that constant changes the identifier.
	 */
	public OfferConfirmationSecondary( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.OfferConfirmation_Secondary.name() );
	}
}
