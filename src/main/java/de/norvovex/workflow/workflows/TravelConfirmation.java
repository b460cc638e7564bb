package de.norvovex.workflow.workflows;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Action;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.SimpleDocumentField;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowProperties;
import com.infodesire.v20.workflow.WorkflowUser;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;
import com.infodesire.v20.workflow.base.SimpleWorkflowField;
import com.infodesire.v20.workflow.standard.BallotsAndMail;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.projectile.ProjectileImpl;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

import java.util.List;
import java.util.Map;

/**
 * Workflow for checking a travel. It sets TravelChecked on the travel, on its receipts and on its
 * header to CHECKING, then CHECKED_AND_CONFIRMED or CHECKED_BUT_REJECTED.
 */
public class TravelConfirmation extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

	public TravelConfirmation(final Application pApplication) {
		super(
			(Voters) pApplication.getComponentOfType(Voters.class),
			pApplication,
			ProjectileWorkflow.Type.TravelConfirmation.name() );

		final DocumentTemplate votingTemplate =
			pApplication.getTemplate("WorkflowConfig", "WorkflowVoting");

		SimpleDocumentField documentField =
			new SimpleDocumentField(
				pApplication.getTemplate("Default", "Receipt").getField("Travel") );
		documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
		SimpleWorkflowField relatedDocumentField =
			new SimpleWorkflowField( TRAVEL_LINK_VAR, documentField);
		relatedDocumentField.setShowInBallotView( true );
		relatedDocumentField.setShowInShortMessage( true );
		relatedDocumentField.setShowInLongMessage( true );
		this.workflowProperties.addField( relatedDocumentField );
		
		// The gross accommodation field is added only when the voting template has no
		// HideAccommadionExpensesBrutto value.
		if( !votingTemplate.hasValue( "HideAccommadionExpensesBrutto" ) ) {
			documentField =
				new SimpleDocumentField(
					pApplication.getTemplate("Default", "Travel").getField("AccommadionExpenses") );
			documentField.setCaption( new LocalizedString( "Document","AccommadionExpensesBrutto" ) );
			documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
			relatedDocumentField = new SimpleWorkflowField( TRAVEL_GROS_VAR, documentField );
			relatedDocumentField.setShowInBallotView( true );
			relatedDocumentField.setShowInShortMessage( true );
			relatedDocumentField.setShowInLongMessage( true );
			this.workflowProperties.addField( relatedDocumentField );
		}
		
	}

	public List<Action> getActions() {
		return this.extraActions;
	}

	public WorkflowProperties getWorkflowProperties() {
		return this.workflowProperties;
	}

	public void initActions(ContextData contextData, int actionDefinitionId) throws WorkflowException {
		if( actionDefinitionId == 1 ) {
			contextData.persistVar(TRAVEL_LINK_VAR);
			DocumentLink travelLink = (DocumentLink) contextData.getTransientVars().get(TRAVEL_LINK_VAR);
			try {
				travelLink.setAccessControl( false );
				final Application application = contextData.getApplication();
				final Document travelDocument = application.getDocument( travelLink );
				travelDocument.setValue(
						"TravelChecked",
						TravelStatus.CHECKING.getName() );
				// Receipts are marked before the travel is saved here, but after the save in
				// approvalActions.
				checkReceipts( travelDocument, TravelStatus.CHECKING.getName() );
				travelDocument.save(true);
				travelDocument.rightsChanged();
				if( application.hasGui() ) {
					// Each open view of the travel is closed and redisplayed so that it shows the
					// new state and the changed rights; the unsaved-data warning is turned off so
					// closing does not prompt.
					for( View view : application.getViewManager().getViewsForDocument( travelDocument.createDocumentLink() ) ) {
						view.setWarnUnsavedData(false);
						application.close(view);
						view.redisplay();
						application.show( travelDocument );
					}

					final ProjectileDefault defaultConfig = ProjectileImpl.getInstance(application).getDefault();
					boolean showInfo = defaultConfig.getInfoConfirmationWorkflow();
					if (showInfo)
					{
						final View view = application.getViewManager().getViewForDocument( travelDocument.createDocumentLink() );
						if( view != null ) {
							// The message shows the caption of CHECKED_AND_CONFIRMED, the state
							// the workflow aims at, and not the current CHECKING state.
							String msg = new LocalizedString("System", "Workflow has been started to set new check state: $0", application.getCaption("Value.TravelChecked",TravelStatus.CHECKED_AND_CONFIRMED.toString())).toString(application);
							view.showDialog( new ViewDialog( (byte) 1, msg, "" ) );
						}
					}
				}
				TravelUtils.setHeaderStatus(travelDocument.getApplication(), travelDocument, TravelStatus.CHECKING.getName());
				String action = "apply";
				String additionalInformation = "";
				String comment = "";
				BallotsAndMail.workflowLogEntry(
					travelDocument.documentLinkValue("Employee"),
					action,
					additionalInformation,
					comment,
					contextData );
			} catch (DataNotFoundException e) {
				throw new WorkflowException(
						"Cannot load travel '"+travelLink+"'",
						e );
			} catch (AccessException e) {
			} catch (DatastoreException e) {
				throw new WorkflowException(
						"Error setting travel state to CHECKING '"+travelLink+"'",
						e );
			} catch (ApplicationException e) {
				throw new WorkflowException(
						"Error setting travel state to CHECKING '"+travelLink+"'",
						e );
			}
			// Persisted after the try block, so it runs even when an access failure ends the
			// status update early.
			contextData.persistVar(TRAVEL_GROS_VAR);
		}
	}

	public void approvalActions( ContextData contextData ) throws WorkflowException {
		final Application application = contextData.getApplication();
		final String applicationError = application.getCaption(
				"Workflow","Cannot approve travel document" );
		try {
			final Value travelLinkValue = contextData.unpersist(TRAVEL_LINK_VAR);
			if( travelLinkValue != null && travelLinkValue.documentLinkValue()!=null ) {
				final DocumentLink travelLink = travelLinkValue.documentLinkValue();
				travelLink.setAccessControl( false );
				final Document travelDocument = application.getDocument( travelLink );
				travelDocument.setValue(
						"TravelChecked",
						TravelStatus.CHECKED_AND_CONFIRMED.getName() );
				travelDocument.save(true);
				checkReceipts( travelDocument, TravelStatus.CHECKED_AND_CONFIRMED.getName() );
				TravelUtils.setHeaderStatus(travelDocument.getApplication(), travelDocument, TravelStatus.CHECKED_AND_CONFIRMED.getName());
				String action = "agree";
				String additionalInformation = "";
				String comment = "";
				BallotsAndMail.workflowLogEntry(
					travelDocument.documentLinkValue("Employee"),
					action,
					additionalInformation,
					comment,
					contextData );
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
				"Workflow","Cannot reject travel document" );
		try {
			final Value travelLinkValue = contextData.unpersist(TRAVEL_LINK_VAR);
			if( travelLinkValue!= null && travelLinkValue.documentLinkValue()!=null ) {
				final DocumentLink travelLink = travelLinkValue.documentLinkValue();
				travelLink.setAccessControl( false );
				final Document travelDocument = application.getDocument( travelLink );
				travelDocument.setValue(
						"TravelChecked",
						TravelStatus.CHECKED_BUT_REJECTED.getName() );
				travelDocument.save(true);
				travelDocument.rightsChanged();
				checkReceipts( travelDocument, TravelStatus.CHECKED_BUT_REJECTED.getName() );
				TravelUtils.setHeaderStatus(travelDocument.getApplication(), travelDocument, TravelStatus.CHECKED_BUT_REJECTED.getName());
				String action = "disagree";
				String additionalInformation = "";
				String comment = "";
				BallotsAndMail.workflowLogEntry(
					travelDocument.documentLinkValue("Employee"),
					action,
					additionalInformation,
					comment,
					contextData );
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
		// The base class check comes first; the travel status is read only if it reports false.
		if( super.hasStarted(application, args) ) {
			return true;
		}
		try {
			final DocumentLink travelLink = (DocumentLink) args.get(TRAVEL_LINK_VAR);
			// A missing link throws here, and the outer catch turns that into false.
			travelLink.setAccessControl( false );
			final Document travelDocument = application.getDocument( travelLink );
			
			try {
				TravelStatus travelStatus =
					TravelStatus.forName( travelDocument.stringValue("TravelChecked") );

				// Only CHECKING and CHECKED_AND_CONFIRMED block a new start, so a rejected travel
				// can be submitted again.
				return  travelStatus == TravelStatus.CHECKING
					|| travelStatus == TravelStatus.CHECKED_AND_CONFIRMED;
			} catch (ClassNotFoundException e) {
				return false;
			}
		} catch (Exception e) {
			application.log( e );
			return false;
		}

	}
	
	protected String getRelatedDocumentFieldName() {
		return TRAVEL_LINK_VAR;
	}

	/**
	 * The marker is the first key of the travel link; null is returned when there is no link or
	 * when the key lookup fails.
	 */
	public String createInstanceMarker( ContextData contextData ) {
		try {
			Value travelLinkValue = contextData.unpersist(TRAVEL_LINK_VAR);
			if (J.isNull(travelLinkValue)) {
				return null;
			} else {
				DocumentLink documentLink = travelLinkValue.documentLinkValue();
				Application application = contextData.getApplication();
				return createInstanceMarker( application, documentLink );
			}
		} catch (Exception ex) {
			BSM.fatal(ex, "Error creating instance marker for workflow instance");
			return null;
		}
	}

	public String createInstanceMarker( 
			Application application,
			final Map<String,Object> args ) {
		final DocumentLink travelLink = (DocumentLink) args.get( TRAVEL_LINK_VAR );
		return createInstanceMarker( application, travelLink );
	}

	private String createInstanceMarker( 
			Application application,
			final DocumentLink travelLink )
	{
		if( travelLink==null ) return null;
		try {
			return Links.getFirstKey( application, travelLink );
		} catch (DataNotFoundException e) {
			application.log( e );
			return null;
		}
	}

	public void reloadActionsAndFields( Application application, WorkflowUser delegator ) {
	}

	/**
	 * Writes the state into DocumentChecked of every receipt, but only when the CheckReceipts
	 * property of TravelChecked is true. Each receipt is handled on its own, so one failing
	 * receipt is logged and the rest are still updated.
	 */
	public static void checkReceipts( Document travelDocument, String state )
	{
		final Value checkReceipts = travelDocument.getProperty("TravelChecked","CheckReceipts");
		if(checkReceipts != null && !checkReceipts.isNull() && checkReceipts.booleanValue())
		{
			final Application application = travelDocument.getApplication();
			final ValueList receipts = travelDocument.collectionValue("Receipts");
			for( int r=0; r<receipts.size(); ++r )
			{
				try
				{
					final Value rv = receipts.get(r);
					final DocumentLink rl = rv.documentLinkValue();
					rl.setAccessControl( false );
					final Document receiptDocument = application.getDocument( rl );
					// Receipts without a DocumentChecked value are left unchanged.
					if( receiptDocument != null && receiptDocument.hasValue("DocumentChecked") )
					{
						receiptDocument.setValue("DocumentChecked", state );
						receiptDocument.save(true,false);
					}
				}
				catch(Exception ex)
				{
					application.log( ex );
				}
			} //for receipts
		}
	}

}
