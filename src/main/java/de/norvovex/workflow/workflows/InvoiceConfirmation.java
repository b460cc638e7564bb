package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

/**
 * Workflow for confirming an invoice: the invoice (INVOICE_LINK_VAR) is applied for while it is
 * cleared, then billed on approval or open again (No Invoice) on rejection.
 */
public class InvoiceConfirmation extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public InvoiceConfirmation( Application application ) {
		super( (Voters) application.getComponentOfType( Voters.class ), application, ProjectileWorkflow.Type.InvoiceConfirmation.name() );
	}

	public void initActions( ContextData contextData, int actionDefinitionId ) throws WorkflowException {
		if( actionDefinitionId == 1 ) {
			// The link is persisted before setStatus, which reads it back with unpersist.
			contextData.persistVar( INVOICE_LINK_VAR );
			// The invoice stays applied for until a decision is made.
			setStatus( contextData, InvoiceStatus.APPLIED_FOR );
		}
	}

	public void approvalActions( ContextData contextData ) throws WorkflowException {
		try {
			// If billing fails, the status set at init is left unchanged.
			BillingUtils.billInvoice( contextData.getApplication(), invoice( contextData ), null );
		} catch( Exception e ) {
			throw new WorkflowException( "Cannot bill invoice", e );
		}
	}

	public void rejectionActions( ContextData contextData ) throws WorkflowException {
		// On rejection the invoice goes back to No Invoice.
		setStatus( contextData, InvoiceStatus.NO_INVOICE );
	}

	/** The invoice of the workflow. */
	private static Document invoice( ContextData contextData ) throws Exception {
		DocumentLink link = contextData.unpersist( INVOICE_LINK_VAR ).documentLinkValue();
		// The invoice is read without access control, whatever the current user's rights.
		link.setAccessControl( false );
		return contextData.getApplication().getDocument( link );
	}

	/** Sets the invoice of the workflow to the status and saves it. */
	private static void setStatus( ContextData contextData, InvoiceStatus status ) throws WorkflowException {
		try {
			Document invoice = invoice( contextData );
			invoice.setValue( "InvoiceStatus", status.getName() );
			// The status is saved at once for each step.
			invoice.save( true );
		} catch( Exception e ) {
			throw new WorkflowException( "Cannot set invoice status " + status, e );
		}
	}
}
