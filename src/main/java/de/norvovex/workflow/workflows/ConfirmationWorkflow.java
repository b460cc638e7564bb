package de.norvovex.workflow.workflows;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Action;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.SimpleDocumentField;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowProperties;
import com.infodesire.v20.workflow.WorkflowUser;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;
import com.infodesire.v20.workflow.base.SimpleWorkflowField;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Workflow that moves a confirmation document through the states APPLIED_FOR, BILLED and REJECTED,
 * keyed by the document link stored under CONFIRMATION_LINK_VAR.
 */
public class ConfirmationWorkflow extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public ConfirmationWorkflow( Application application ) {

		super(
			(Voters) application.getComponentOfType( Voters.class ),
			application,
			ProjectileWorkflow.Type.ConfirmationWorkflow.name()	);

		final DocumentTemplate invoiceHeaderTemplate =
			application.getTemplate("Default", "InvoiceHeader");

		// The ConfirmationHeader field of InvoiceHeader is shown read-only in ballots and
		// messages.
		SimpleDocumentField field = new SimpleDocumentField( invoiceHeaderTemplate.getField("ConfirmationHeader") );
		field.getPropertiesMap().put( "Enabled", new Value( false ) );
		final SimpleWorkflowField relatedDocumentField = new SimpleWorkflowField(
				"confirmation",
				field );
		relatedDocumentField.setShowInBallotView( true );
		relatedDocumentField.setShowInShortMessage( true );
		relatedDocumentField.setShowInLongMessage( true );
		workflowProperties.addField( relatedDocumentField );
		
		// $confirmation refers to the workflow field registered above under the name
		// "confirmation".
		setMessagePattern( new LocalizedString( "Workflow","for $confirmation" ) );

	}
	
	public List<Action> getActions() {
		return extraActions;
	}

	public WorkflowProperties getWorkflowProperties() {
		return workflowProperties;
	}

	public void initActions(ContextData contextData, int actionDefinitionId) throws WorkflowException {
		// Only action definition 1 marks the confirmation as APPLIED_FOR; every other action id
		// does nothing here.
		if( actionDefinitionId == 1 ) {
			// The link must be persisted before use so that approvalActions and rejectionActions
			// can unpersist it in later steps.
			contextData.persistVar( CONFIRMATION_LINK_VAR );
			final DocumentLink confirmationLink = (DocumentLink) contextData.getTransientVars().get( CONFIRMATION_LINK_VAR );
			try {
				// Access control is switched off so that the status write succeeds whatever the
				// current user's rights on the confirmation are.
				confirmationLink.setAccessControl( false );
				final Application application = contextData.getApplication();
				final Document confirmationDocument = application.getDocument( confirmationLink );
				confirmationDocument.setValue( "ConfirmationStatus", ConfirmationStatus.APPLIED_FOR.getName() );
				confirmationDocument.save( true );
			} catch (DataNotFoundException e) {
				throw new WorkflowException(
						"Cannot load confirmation '"+confirmationLink+"'",
						e );
			} catch (AccessException e) {
			} catch (DatastoreException e) {
				throw new WorkflowException(
						"Error setting confirmation state to APPLIED FOR '"+confirmationLink+"'",
						e );
			} catch (ApplicationException e) {
				throw new WorkflowException(
						"Error setting confirmation state to APPLIED FOR '"+confirmationLink+"'",
						e );
			}
		}
	}

	public void approvalActions( ContextData contextData ) throws WorkflowException {
		final Application application = contextData.getApplication();
		final String applicationError = application.getCaption(
				"Workflow",
				"Cannot approve confirmation document" );
		try {
			// The link is read back from the persisted variables, so approval only works after
			// initActions has persisted it for action 1.
			final Value confirmationLinkValue = contextData.unpersist( CONFIRMATION_LINK_VAR );
			if( confirmationLinkValue != null && confirmationLinkValue.documentLinkValue() != null ) {
				final DocumentLink confirmationLink = confirmationLinkValue.documentLinkValue();
				confirmationLink.setAccessControl( false );
				final Document confirmationDocument = application.getDocument( confirmationLink );
				confirmationDocument.setValue( "ConfirmationStatus", ConfirmationStatus.BILLED.getName() );
				
				try {
					// Project reactivation is best effort: a datastore failure is only logged and
					// an access failure is ignored, and the confirmation is still saved as BILLED.
					final Document projectDocument = confirmationDocument.followLink("Project", false);
					if( projectDocument!= null ) {
						final ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );
						final Collection<?> passiveStates = projectWorkflowConfig.getPassiveStates();
						final Value projectActive = projectDocument.getValue("Active");
						// A project whose Active value is one of the configured passive states is
						// switched back to ACTIVE once its confirmation is billed.
						if( passiveStates.contains( projectActive ) ) {
							ProjectUtils.changeState( projectDocument, ProjectActivity.ACTIVE, null );
						}
					}
				} catch (DatastoreException e) {
					application.log( e );
				} catch (AccessException e) {
				}

				// The save comes after the project step, so the BILLED status is stored whether or
				// not the project could be changed.
				confirmationDocument.save( true );
			}
		} catch (Exception e) {
			throw new WorkflowException( 
					applicationError,
					e );
		}

	}

	public void rejectionActions( ContextData contextData ) throws WorkflowException {
		final Application application = contextData.getApplication();
		final String applicationError = application.getCaption(
				"Workflow",
				"Cannot reject confirmation document" );
		try {
			final Value confirmationLinkValue = contextData.unpersist( CONFIRMATION_LINK_VAR );
			if( confirmationLinkValue != null && confirmationLinkValue.documentLinkValue() != null ) {
				final DocumentLink confirmationLink = confirmationLinkValue.documentLinkValue();
				confirmationLink.setAccessControl( false );
				final Document confirmationDocument = application.getDocument( confirmationLink );
				confirmationDocument.setValue( "ConfirmationStatus", ConfirmationStatus.REJECTED.getName() );
				confirmationDocument.save( true );
			}
		} catch (Exception e) {
			throw new WorkflowException( 
					applicationError,
					e );
		}

	}

	public void cancelActions( ContextData contextData ) throws WorkflowException {
	}

	@Override
	public boolean hasStarted( Application application, Map<String, Object> args ) {
		try {
			final DocumentLink confirmationLink = (DocumentLink) args.get( CONFIRMATION_LINK_VAR );
			// With no link in the arguments the workflow counts as not started.
			if( confirmationLink == null ) return false;

			confirmationLink.setAccessControl( false );
			final Document confirmationDocument = application.getDocument( confirmationLink );
			try {
				// An empty status is read as NO_CONFIRMATION, so a fresh document never counts as
				// started.
				ConfirmationStatus confirmationStatus = ConfirmationStatus.NO_CONFIRMATION;
				if( !confirmationDocument.getValue( "ConfirmationStatus" ).isNull() ) {
					confirmationStatus = ConfirmationStatus.forName( confirmationDocument.stringValue( "ConfirmationStatus" ) );
				}
				// The workflow counts as running only while the status is APPLIED_FOR; BILLED and
				// REJECTED allow it to start again.
				return ( confirmationStatus == ConfirmationStatus.APPLIED_FOR );
			} catch (ClassNotFoundException e) {
				return false;
			}
		} catch (Exception e) {
			application.log( e );
			return false;
		}
	}
	
	/**
	 * Must match the field name registered in the constructor and the CONFIRMATION_LINK_VAR key.
	 */
	protected String getRelatedDocumentFieldName() {
		return CONFIRMATION_LINK_VAR;
	}

	public void reloadActionsAndFields( Application application, WorkflowUser delegator ) {
	}

}
