package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for confirming an offer: the offer (OFFER_LINK_VAR) is applied for while it is cleared,
 * then approved (to be included) or rejected.
 */
public class OfferConfirmation extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	/**
	 * The workflow type is the name of the OfferConfirmation constant; voters come from the
	 * application's Voters component.
	 */
	public OfferConfirmation( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.OfferConfirmation.name() );
	}

	/**
	 * Only action 1 starts the clearing. Any other action definition leaves the variables and the
	 * offer's status untouched.
	 */
	public void initActions( ContextData contextData, int actionDefinitionId ) throws WorkflowException {
		if( actionDefinitionId == 1 ) {
			// The link must be persisted before setStatus, which reads it back through unpersist,
			// and approval and rejection depend on it too.
			contextData.persistVar( OFFER_LINK_VAR );
			setStatus( contextData, OfferStatus.APPLIED_FOR );
		}
	}

	public void approvalActions( ContextData contextData ) throws WorkflowException {
		setStatus( contextData, OfferStatus.APPROVED );
	}

	public void rejectionActions( ContextData contextData ) throws WorkflowException {
		setStatus( contextData, OfferStatus.REJECTED );
	}

	/** Sets the offer of the workflow to the status and saves it. */
	private static void setStatus( ContextData contextData, OfferStatus status ) throws WorkflowException {
		try {
			DocumentLink link = contextData.unpersist( OFFER_LINK_VAR ).documentLinkValue();
			// Access control is switched off on the link before the offer is loaded and saved
			// through it.
			link.setAccessControl( false );
			Document offer = contextData.getApplication().getDocument( link );
			offer.setValue( "OfferStatus", status.getName() );
			offer.save( true );
		} catch( Exception e ) {
			throw new WorkflowException( "Cannot set offer status " + status, e );
		}
	}
}
