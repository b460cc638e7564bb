package de.norvovex.views;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.gui5.migration.Migration;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.exception.ExceptionFormatter;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.AbstractAfterWorkflowStart;

import de.norvovex.modules.billex.BillexUtils;
import de.norvovex.modules.export.ExportContext;
import de.norvovex.modules.groupingPositions.GroupingPositionsUtils;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIProjectUtils;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.pmkernel.util.CollectedMessages;
import de.norvovex.pmkernel.util.ConfirmationAllIncludeablesDialog;
import de.norvovex.pmkernel.util.ConfirmationUtils;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.ConfirmationHeader;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.OfferHeader;
import de.norvovex.project.Project;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.stateChange.ProjectStateChangeReply;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.IncludeProcessesView;
import de.norvovex.views.project.Project_PrintConfirmation;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.WorkflowConfigVerifierImpl;

import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Document type listener for ConfirmationHeader
 */
public class ActionListener_ConfirmationHeader extends AbstractFrontendListener
{

	/* 
	 * @see com.infodesire.v20.application.ExtendedActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) throws Exception
	{

		View view = (View) e.getSource();
		Application app = view.getApplication();
		Document confirmationHeader = view.getDocument();

		final String action = e.getActionCommand();

		// Any command starting with "Print" first brings the figures up to date when the header
		// requests it, so that printouts do not show stale figures.
		if (action.startsWith("Print") && confirmationHeader.getProperty("Action_ForceRecalculateFigures") != null) {
			Migration.recalculateFigures(app, confirmationHeader, true);
		}

		// Each Include* branch runs only when checkIncludePossible passes: the document must be
		// saved and its status must allow including. The ChangeState.New check below then stops
		// actions on a header that has never been stored.
		if (e.getActionCommand().equals("IncludeJobs") && checkIncludePossible(view))
		{
			if (confirmationHeader.getChangeState() == ChangeState.New) {
				view.showDialog(new ViewDialog((byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			CollectionDocument selection = ConfirmationHeader.findJobs(confirmationHeader, app);
			// The view is stored under "CurrentConfirmation" so that the selection dialog can find
			// the header it is adding lines to.
			app.putData("CurrentConfirmation", view);
			// The "AddConfirmation" type marks the selection for SelectAndIncludeUtil.
			selection.setType("AddConfirmation");
			SelectAndIncludeUtil.show(app, "actionEvent:IncludeJobs", selection, null);
		}
		else if (e.getActionCommand().equals("IncludeBudgets") && checkIncludePossible(view))
		{
			if (confirmationHeader.getChangeState() == ChangeState.New)
			{
				view.showDialog(new ViewDialog(
					(byte) 1,
					app.getCaption(
						"System", "Please save the Document before performing Actions with it"), null));

				return;
			}

			CollectionDocument selection = ConfirmationHeader.findBudgets(confirmationHeader, app);
			selection.setType("AddConfirmation");
			app.putData("CurrentConfirmation", view);
			SelectAndIncludeUtil.show(app, "actionEvent:IncludeBudgets", selection, null);
		}
		else if (e.getActionCommand().equals("IncludeItems") && checkIncludePossible(view))
		{

			if (confirmationHeader.getChangeState() == ChangeState.New)
			{
				view.showDialog(new ViewDialog(
						(byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));

				return;
			}

			CollectionDocument selection = ConfirmationHeader.findItems(app);
			selection.setType("AddConfirmation");
			app.putData("CurrentConfirmation", view);
			SelectAndIncludeUtil.show(app, "actionEvent:IncludeItems", selection, null);
		}
		else if (e.getActionCommand().equals("IncludeContracts") && checkIncludePossible(view))
		{
			if (confirmationHeader.getChangeState() == ChangeState.New) {
				view.showDialog(new ViewDialog(
						(byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			CollectionDocument selection = ConfirmationHeader.findContracts(confirmationHeader, app);
			selection.setType("AddConfirmation");
			app.putData("CurrentConfirmation", view);
			SelectAndIncludeUtil.show(app, "actionEvent:IncludeContracts", selection, null);
		}
		else if (e.getActionCommand().equals("IncludeHOAIProjects") && checkIncludePossible(view))
		{
			if (confirmationHeader.getChangeState() == ChangeState.New) {
				view.showDialog(new ViewDialog(
						(byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			CollectionDocument selection = HOAIProjectUtils.getInvoiceableProjects(confirmationHeader);

			selection.setType("AddConfirmation");
			app.putData("CurrentConfirmation", view);
			SelectAndIncludeUtil.show(app, "actionEvent:IncludeHOAIProjects", selection, null);
		}
		else if (e.getActionCommand().equals("IncludeProjects") && checkIncludePossible(view))
		{
			if (confirmationHeader.getChangeState() == ChangeState.New) {
				view.showDialog(new ViewDialog(
						(byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			CollectionDocument selection = ProjectUtils.getInvoiceableProjects(confirmationHeader);

			selection.setType("AddConfirmation");
			app.putData("CurrentConfirmation", view);
			SelectAndIncludeUtil.show(app, "actionEvent:IncludeProjects", selection, null);
		}
		else if (e.getActionCommand().equals("ShowAllIncludeablesDialog") && checkIncludePossible(view))
		{

			if (confirmationHeader.getChangeState() == ChangeState.New) {
				view.showDialog(new ViewDialog(
						(byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			// checkIncludePossible is called again here, so a failing check can show its warning
			// dialog twice.
			Document confHeader = view.getDocument();
			if (checkIncludePossible(view))
				ConfirmationAllIncludeablesDialog.show(app, view, confHeader, false);
		}
		else if (e.getActionCommand().equals("IncludeConfirmation") || e.getActionCommand().equals("SetSigned") || e.getActionCommand().equals("IncludeConfirmationWorkflow"))
		{
			CollectedMessages colMessages = null;
			if (e.getActionCommand().equals("IncludeConfirmation"))
			{
				// Include and SetSigned change the status directly, while the workflow variant
				// only checks includability and then starts the confirmation workflow.
				colMessages = ConfirmationUtils.includeConfirmation(confirmationHeader, ConfirmationStatus.BILLED);

				if (app.hasModule(HOAIModule.MODULE_NAME) && J.notNull(confirmationHeader.getValue("Project"))) {
					Document project = confirmationHeader.followLink("Project", false);

					if(HOAIUtils.isScopeOfServiceProject(app, project)) {
						feeCalculationAmountDialog(app, view, project, confirmationHeader, true);
					}
				}
				BillingUtils.rightsChangePositions(view, "ConfirmationLines");
			}
			else if (e.getActionCommand().equals("SetSigned")) {
				colMessages = ConfirmationUtils.includeConfirmation(confirmationHeader, ConfirmationStatus.SIGNED);
				BillingUtils.rightsChangePositions(view, "ConfirmationLines");
			} else {
				colMessages = ConfirmationUtils.isIncludeable(confirmationHeader);
				if(!colMessages.hasErrors()) {
					Map<String, Object> args = new HashMap<>();
					// The workflow receives an unlinked link to the header, not the document
					// itself.
					args.put("confirmation", confirmationHeader.createDocumentLink().unlink());

					WorkflowStarting workflowStarting = (WorkflowStarting)app.getComponentOfType(WorkflowStarting.class);

					WorkflowConfigRealm workflowConfigRealm = (WorkflowConfigRealm) app.getComponentOfType(WorkflowConfigRealm.class);
					WorkflowConfigVerifier verifier = new WorkflowConfigVerifierImpl(confirmationHeader, args);
					// The confirmation workflow config is looked up per client. The verifier is
					// built from the header and the same arguments that are later passed to
					// startWorkflow.
					WorkflowConfig workflowConfig = (WorkflowConfig) workflowConfigRealm.find(app.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG, ProjectileWorkflow.Type.ConfirmationWorkflow.name(), verifier);
					AbstractAfterWorkflowStart afterStart = new AbstractAfterWorkflowStart(app, confirmationHeader) {

						/*
						 * (non-Javadoc)
						 *
						 * @see com.infodesire.v20.workflow.base.AbstractAfterWorkflowStart#wasStarted()
						 */
						@Override
						public void wasStarted() {

							Document project = null;

							try {
								// The project is loaded with access control turned off, so the
								// state change that follows works even when the user cannot read
								// the project.
								if(!document.get("Project").isNull()) {
									DocumentLink link = document.documentLinkValue("Project");
									link.setAccessControl(false);
									project = application.getDocument(link, true);
								}
							} catch (AccessException e) {
								application.handleException(e);
							} catch (DataNotFoundException e) {
								application.handleException(e);
							}

							if(project != null)  {

								ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);

								Collection passiveStates = projectWorkflowConfig.getPassiveStates();
								Value active = project.getValue("Active");

								ConfirmationStatus confirmationStatus = null;
								try {
									// An unknown status leaves confirmationStatus null. A null
									// status is not BILLED, so the state change can still run.
									confirmationStatus = ConfirmationStatus.forName(document.stringValue("ConfirmationStatus"));
								} catch (ClassNotFoundException e) {
								}

								// The project moves to CONFIRMATION_CLEARING only when it is still
								// active and this confirmation has not been billed. A failed reply
								// is ignored.
								if(!passiveStates.contains(active) && confirmationStatus != ConfirmationStatus.BILLED) {
									ProjectStateChangeReply pcr = ProjectUtils.changeState(project, ProjectActivity.CONFIRMATION_CLEARING, ProjectActivity.CONFIRMATION_CLEARING.getName(), true, true, new Value((byte) 0));
									if(!pcr.ok) {
										//TODO: Erzeugen eines Hinweis?
									}
								}
							}
						}
					};
					workflowStarting.startWorkflow(app, workflowConfig, args, afterStart);
				}
			}

			// colMessages is set in every branch of this block, so it is never null when checked
			// here.
			if(colMessages.hasErrors()) view.showLog(colMessages.getLog());

		}
		else if (e.getActionCommand().equals("CancelConfirmation"))
		{
			if (confirmationHeader.getChangeState() == ChangeState.New) {
				view.showDialog(new ViewDialog(
						(byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			// A header that already has an invoice is not cancelled.
			if (!ConfirmationUtils.checkExistInvoice(confirmationHeader))
			{
				view.showError(Phrase.alreadyExists(Loc.name("InvoiceHeader")));
				return;
			}

			String status = "";

			// A null status is treated as NO_CONFIRMATION, and only included or signed headers
			// fall through to the cancel step.
			if (confirmationHeader.hasValue("ConfirmationStatus"))
			{
				status = ConfirmationStatus.NO_CONFIRMATION.toString();
				if (!confirmationHeader.getValue("ConfirmationStatus").isNull())
					status = confirmationHeader.stringValue("ConfirmationStatus");

				if (status.equals(ConfirmationStatus.NO_CONFIRMATION.toString()))
				{
					String message = app.getCaption("Warning", "Only included confirmation headers may be cancelled");
					view.showDialog(new ViewDialog((byte) 1, message, null));
				}
				else if (status.equals(ConfirmationStatus.CANCELLED.toString()))
				{
					String message = app.getCaption("Warning", "The confirmation header has already been cancelled");
					view.showDialog(new ViewDialog((byte) 1, message, null));
				}
				else
				{
					// Prüfen, ob die Anrechnung auf den Aufwand des Subprojektes korrigieren werden muss
					if(app.hasModule(HOAIModule.MODULE_NAME) && J.notNull(confirmationHeader.getValue("Project"))) {

						Document project = confirmationHeader.followLink("Project", false);
						// TODO: funktioniert das mit dem Leistungsbild? Richtige Einbindung des Moduls?
						if(HOAIUtils.isScopeOfServiceProject(app, project)) {
							feeCalculationAmountDialog(app, view, project, confirmationHeader, false);
						}
					}
					// When a Billex export is configured it runs before the local status change. A
					// failed export aborts, leaving the header unchanged.
					Value billexType = confirmationHeader.getProperty("BillexType");
					if (J.notNull(billexType)) {

						ExportContext context = new ExportContext();
						context.setProperty("newStatus", new Value(ConfirmationStatus.CANCELLED.toString()));
						boolean success = BillexUtils.exportToBillex(confirmationHeader, true, billexType.stringValue(), view, context);

						if (!success) {
							return;
						}

					}
					try {
						// The header is saved as CANCELLED first. Only then are its lines marked
						// as no longer commissioned in their sources.
						confirmationHeader.setValue("ConfirmationStatus", new Value(ConfirmationStatus.CANCELLED.toString()));
						confirmationHeader.save(true);
						confirmationHeader.rightsChanged();

						ValueList confirmationLines = confirmationHeader.collectionValue("ConfirmationLines");
						
						if (confirmationLines.size() > 0)
							ConfirmationUtils.setCommissionedInSource(app, confirmationLines, false);
					} catch (DatastoreException e1) {
						app.log(e1);
					}
				}

				// The budget update runs whenever the status field exists, even when one of the
				// warnings above was shown.
				ConfirmationUtils.updateBudget(confirmationHeader);
			}

			if (!confirmationHeader.getValue("Project").isNull())
			{
				try {
					Document project = confirmationHeader.followLink("Project", false);
					if(project.hasValue("OrderConfirmationTracked")) {
						project.recalculateFigure("OrderConfirmationTracked", new FigureAgeDefinition(0d), false, true, true);
					}
				} catch (DatastoreException e1) {
					app.log(e1);
				}
			}

			ConfirmationUtils.updateOrderData(confirmationHeader, true);

			if (confirmationHeader.hasValue("CommissionDate"))
			{
				// This loads every OfferHeader and compares each one's link with OriginalOffer, so
				// the cost grows with the number of offers. A matching offer has its
				// CommissionedDate cleared.
				Query query = Query.create("OfferHeader");
				CollectionDocument offerHeaders = app.perform(query);
				for (int i = 0; i < offerHeaders.getDocumentCount(); i++)
				{
					try {
						Document offerHeader = offerHeaders.getDocument(i);
						if (offerHeader.createDocumentLink().equals(confirmationHeader.getValue("OriginalOffer").documentLinkValue()))
						{
							offerHeader.setValue("CommissionedDate", "");
							offerHeader.save(false, true);
						}
					}
					catch (DataNotFoundException e2)
					{
						// don't care
					}
				}
			}
		}
		else if (e.getActionCommand().equals("DeleteConfirmation"))
		{
			// State 0 is taken as "never saved" here, while other branches check ChangeState.New
			// or state != 1.
			if (confirmationHeader.getState() == 0)
			{
				view.showDialog(new ViewDialog(
					(byte) 1,
					app.getCaption(
						"System", "Please save the Document before performing Actions with it"), null));

				return;
			}

			String status = "";

			if (confirmationHeader.hasValue("ConfirmationStatus"))
			{
				status = ConfirmationStatus.NO_CONFIRMATION.toString();
				if (!confirmationHeader.getValue("ConfirmationStatus").isNull())
					status = confirmationHeader.stringValue("ConfirmationStatus");

				// A billed header must be cancelled first. Otherwise a yes/no dialog asks to
				// confirm, and the answer comes back as "DeleteConfirmationYes".
				if (ConfirmationUtils.isBilledState(status))
				{
					String message = app.getCaption("Warning", "Only cancelled confirmation headers may be deleted");
					message += " " + app.getCaption("Warning", "Cancel this confirmation header first");
					view.showDialog(new ViewDialog((byte) 1, message, null));
				}
				else
					view.showDialog(new ViewDialog((byte) 4,
						app.getCaption("Application", "Really delete the confirmation header"),
						"actionEvent:DeleteConfirmation",
						ViewDialog.yesNoOptions(),
						ViewDialog.yesNoCaptions(app)));
			}
		}
		else if (e.getActionCommand().equals("DeleteConfirmationYes"))
		{
			try {
				// The status is reset and saved before the lines are deleted. Each line is read
				// without access control, and a failure on one line does not stop the others.
				confirmationHeader.setValue("ConfirmationStatus", new Value(ConfirmationStatus.NO_CONFIRMATION.toString()));
				confirmationHeader.save(true);
				confirmationHeader.rightsChanged();

				ValueList lines = confirmationHeader.collectionValue("ConfirmationLines");

				for (int i = 0; i < lines.size(); i++)
				{
					DocumentLink link = lines.get(i).documentLinkValue();
					link.setAccessControl(false);
					try {
						Document lineDoc = app.getDocument(link);
						lineDoc.delete(true, true, ArchiveManagerContainer.DEFAULT);
					} catch (DatastoreException ex) {
						app.log(ex);
					} catch (AccessException ex) {
						// Can't do anything
					}
				}

				// The header is marked unchanged and the unsaved-data warning is turned off, so
				// that closing the view does not ask to save a deleted document.
				confirmationHeader.setUnchanged();
				view.setWarnUnsavedData(false);
				confirmationHeader.delete(true, true, ArchiveManagerContainer.DEFAULT);
				app.close(view);
			} catch (DatastoreException e1) {
				app.log(e1);
			} catch (AccessException e1) {
				// no more useful else to do
			}
		}
		else if (e.getActionCommand().equals("PrintConfirmation"))
		{
			Project_PrintConfirmation.printConfirmation(view, confirmationHeader, false, "No grouping");
		}
		else if (e.getActionCommand().equals("DesignTemplate"))
		{
			Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);
			Project_PrintConfirmation.designTemplate(app, projectile, view);
		}

		else if (e.getActionCommand().equals("PrintConfirmationSum"))
		{
			Project_PrintConfirmation.printConfirmation(view, confirmationHeader, true, "No grouping");
		}

		else if (e.getActionCommand().equals("PrintOrderSheet"))
			Project_PrintConfirmation.printOrderSheet(confirmationHeader);

		else if (action.equals("RemoveLinkToOriginalOffer")) {

			if(confirmationHeader.hasValue("OriginalOffer")) {

				confirmationHeader.setValue("OriginalOffer", new Value((byte) 8));
				confirmationHeader.save(true);
			}
		}
		else if (action.equals("NewFromCancelledConfirmation"))
		{
			// Copying is allowed only for a saved, CANCELLED header.
			if (confirmationHeader.getState() != 1)
			{
				view.showDialog(new ViewDialog((byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
						return;
			}

			String status = ConfirmationStatus.NO_CONFIRMATION.toString();

			if (confirmationHeader.hasValue("ConfirmationStatus")) {
				if(!confirmationHeader.getValue("ConfirmationStatus").isNull()) {
					status = confirmationHeader.stringValue("ConfirmationStatus");
				}
			}

			if(!status.equals(ConfirmationStatus.CANCELLED.toString())) {

				view.showDialog(new ViewDialog((byte) 1,
						app.getCaption("Warning", "Action may only be performed for cancelled confirmations"), null));
						return;
			}

			// The copy's "AfterCreate" action runs first, so that autoNumber and the copied fields
			// below override whatever that action sets.
			Document newConfirmation = new Document(confirmationHeader, false, false);

			Value afterCreate = newConfirmation.getProperty("AfterCreate");

			if (afterCreate != null) {
				try {
					app.performDocumentAction(newConfirmation, afterCreate.stringValue());

				} catch (Exception ex) {
					ExceptionFormatter.handle(app, ex);
				} 
			}

			try
			{
				newConfirmation.autoNumber("Confirmation");
				newConfirmation.autoNumber("Description");
				// The copy starts with an empty line collection. Lines are cloned one by one
				// further down and linked to the new header.
				newConfirmation.setValue("ConfirmationLines", new Value((byte) 7));

				if (confirmationHeader.hasValue("OriginalConfirmation"))
				{
					newConfirmation.setValue("OriginalConfirmation", new Value(new DocumentLink(confirmationHeader)));
				}

				// Only fields whose "CopyFromCancelledToNew" property is true are carried over
				// from the cancelled header.
				for (String name: confirmationHeader.names()) {

					Value copyProperty = confirmationHeader.getProperty(name, "CopyFromCancelledToNew");
					if(copyProperty != null && copyProperty.booleanValue()) {
						newConfirmation.setValue(name, confirmationHeader.getValue(name));
					}
				}

				newConfirmation.save(true);
			} catch (DataNotFoundException e1) {
			} catch (DatastoreException e2) {
				app.handleException(e2);
			}

			// copyGroupingDocs returns maps from old grouping documents to their copies: index 0
			// holds blocks and index 1 holds grouping positions.
			Map<Value, Value>[] groupings = GroupingPositionsUtils.copyGroupingDocs(confirmationHeader, newConfirmation);
			Map<Value, Value> newConfirmationBlocks = groupings[0];
			Map<Value, Value> newConfirmationGroupingPositions = groupings[1];


			ValueList confirmationLines = confirmationHeader.collectionValue("ConfirmationLines");

			for (int i = 0; i < confirmationLines.size(); i++) {

				Value oldLineKey = new Value(confirmationLines.get(i).documentLinkValue());

				DocumentLink link = oldLineKey.documentLinkValue();
				link.setAccessControl(false);
				Document oldLineDoc = null;
				try {
					oldLineDoc = app.getDocument(link);
				} catch (DatastoreException ex) {
					app.handleException(ex);
				} catch (AccessException ex) {
					app.handleException(ex);
				}

				// Lines whose CompConfirmationLine flag is set are not copied.
				if(oldLineDoc != null && !(oldLineDoc.hasValue("CompConfirmationLine") && oldLineDoc.booleanValue("CompConfirmationLine"))) {
					Document newConfirmationLine = new Document(oldLineDoc, false, false);

					// The grouping links are cleared before the first save so that the copy never
					// points at the cancelled header's grouping documents. They are set from the
					// maps after that save.
					if(newConfirmationLine.hasValue(DocumentType.CONFIRMATION_BLOCK))
						newConfirmationLine.setValue(DocumentType.CONFIRMATION_BLOCK, new Value((byte) 8));
					if(newConfirmationLine.hasValue(DocumentType.CONFIRMATION_GROUPING_POSITION))
						newConfirmationLine.setValue(DocumentType.CONFIRMATION_GROUPING_POSITION, new Value((byte) 8));

					// Notification is turned off while the line is attached to the new header, so
					// that setting the link does not fire change handlers.
					newConfirmationLine.setNotifyOn(false);
					newConfirmationLine.setValue("Confirmation", new Value(new DocumentLink(newConfirmation)));
					newConfirmationLine.setNotifyOn(true);
					try {
						newConfirmationLine.save(true);
						// AmountExternal and OrderedEffort are set again after the first save, so
						// that any recalculation triggered by that save does not replace the old
						// values.
						newConfirmationLine.setValue("AmountExternal", new Value(oldLineDoc.get("AmountExternal")));
						if(newConfirmationLine.hasValue("OrderedEffort")) {
							newConfirmationLine.setValue("OrderedEffort", new Value(oldLineDoc.get("OrderedEffort")));
						}
						// map the old grouping documents to their copies
						if(newConfirmationLine.hasValue(DocumentType.CONFIRMATION_BLOCK)) {
							newConfirmationLine.setValue(DocumentType.CONFIRMATION_BLOCK, newConfirmationBlocks.get(oldLineDoc.getValue(DocumentType.CONFIRMATION_BLOCK)));
						}
						if(newConfirmationLine.hasValue(DocumentType.CONFIRMATION_GROUPING_POSITION)) {
							newConfirmationLine.setValue(DocumentType.CONFIRMATION_GROUPING_POSITION, newConfirmationGroupingPositions.get(oldLineDoc.getValue(DocumentType.CONFIRMATION_GROUPING_POSITION)));
						}

						for (String name: oldLineDoc.names()) {

							Value copyProperty = oldLineDoc.getProperty(name, "CopyFromCancelledToNew");
							if(copyProperty != null && copyProperty.booleanValue()) {
								newConfirmationLine.setValue(name, oldLineDoc.getValue(name));
							}
						}

						newConfirmationLine.save(true);
					} catch (DataNotFoundException ex) {
					} catch (DatastoreException ex) {
						app.handleException(ex);
					}
				}
			}

			// The new header is reloaded so that it shows the lines created above.
			newConfirmation.reload();
			app.showDocument(newConfirmation);

		}
		else if (action.equals("PrintGroupingDialog")) {
			PrintOutUtils.showGroupingSelection(confirmationHeader, view, false, null);
		}
		else if (action.equals("PrintGroupingDialog1667")) {
			PrintOutUtils.showGroupingSelection(confirmationHeader, view, false, (byte) 3, null);
		}

		else if (e.getActionCommand().equals("AddTradeDiscountPositionConfirmation"))
		{
			addTradeDiscountPositionConfirmation(view);
		}
		else if (e.getActionCommand().equals("AddAdditionalCostPosition"))
		{
			addAdditionalCostPosition(view);
		}
		else if (e.getActionCommand().equals("AddTradeDiscountToAllPositionsConfirmation"))
		{
			addTradeDiscountToAllPositionsConfirmation(view);
		}
		else if (action.equals("NewInvoiceFromConfirmationHeader")) {

			if (confirmationHeader.getState() != 1) {

				view.showDialog(new ViewDialog((byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			Document newInvoice = ConfirmationUtils.createInvoiceHeaderFromConfirmationHeader(confirmationHeader);
			// The invoice is saved before its lines are created, so the lines can link to it, and
			// saved again afterwards.
			newInvoice.save(true, false);
			List<String> warnings = ConfirmationUtils.createInvoiceLinesFromConfirmationLines(confirmationHeader, newInvoice, false);
			newInvoice.save(true, false);
			app.showDocument(newInvoice);

			if (!warnings.isEmpty()) {
				String msg = "";

				for (int i=0; i < warnings.size(); i++) {
					msg = msg.concat("\n" + warnings.get(i));
				}

				view.showDialog(new ViewDialog((byte) 1, msg, null));
			}
		}
		else if (action.equals("NewStateInvoiceFromConfirmation")) {

			if (confirmationHeader.getState() != 1) {

				view.showDialog(new ViewDialog((byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			Document newInvoice = ConfirmationUtils.createInvoiceHeaderFromConfirmationHeader(confirmationHeader);
			newInvoice.setValue("BillingPeriod", new Value("Service"));
			newInvoice.save(true, false);
			List<String> warnings = ConfirmationUtils.createInvoiceLinesFromConfirmationLines(confirmationHeader, newInvoice, true);
			newInvoice.save(true, false);
			app.showDocument(newInvoice);

			if (!warnings.isEmpty()) {
				String msg = "";

				for (int i=0; i < warnings.size(); i++) {
					msg = msg.concat("\n" + warnings.get(i));
				}

				view.showDialog(new ViewDialog((byte) 1, msg, null));
			}
		}
		else if (action.equals("GenerateInvoiceFromConfirmationHeader")) {

			if (confirmationHeader.getState() != 1) {

				view.showDialog(new ViewDialog((byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}

			Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);

			// When the customization is set, a header with no lines is refused. Otherwise it is
			// included through the IncludeConfirmation action before the invoice is created.
			if(projectile.getCustomization("Projectile").hasValue("IncludeConfirmationByCreatingInvoice") && projectile.getCustomization("Projectile").booleanValue("IncludeConfirmationByCreatingInvoice")) {

				ValueList confirmationLines = confirmationHeader.collectionValue("ConfirmationLines");

				if(confirmationLines.size() < 1) {
					LocalizedString locMessage = (new LocalizedString("Error", "Confirmations without lines cannot be included"));
					String message = locMessage.toString(app.getLanguage());

					view.showDialog(new ViewDialog((byte) 2, message, null));
					return;
				}

				app.performViewAction(view, "actionEvent:IncludeConfirmation");
			}

			Document newInvoice = ConfirmationUtils.createInvoiceHeaderFromConfirmationHeader(confirmationHeader);
			// This invoice is only shown, not saved here.
			newInvoice.setValue("BillingPeriod", "AmountInvoice");
			app.showDocument(newInvoice);

		}
		else if (e.getActionCommand().equals("ResetConfirmationStatus"))
		{
			try
			{
				confirmationHeader.setValue("ConfirmationStatus", new Value(ConfirmationStatus.NO_CONFIRMATION.toString()));
				confirmationHeader.save(true);
				confirmationHeader.rightsChanged();

				boolean skipPositions = false;

				// After the reset, rightsChanged is called on each line in the list view. Any
				// other layout of the view skips that step.
				if (view != null)
				{
					ViewComponent c = view.get("ConfirmationLines");

					if (c == null)
						skipPositions = true;
					else
					{
						if (c instanceof ParentComponent)
						{
							View subView = ((ParentComponent) c).getSubView();

							if (!(subView instanceof EditListView))
								skipPositions = true;
							else
							{
								EditListView listView = (EditListView) subView;

								if (listView.size() < 1)
									skipPositions = true;

								if (!skipPositions)
								{
									for (int i = 0; i < listView.size(); i++)
									{
										try
										{
											Document line = ((EditListView) subView).getDocument(i);
											line.rightsChanged();
										}
										catch (DatastoreException ex)
										{
											app.log(ex);
										}
										catch (AccessException ex)
										{
											app.log(ex);
										}
									}
								}
							}
						}
					}
				}
			}
			catch (DatastoreException e1)
			{
				app.handleException(e1);
			}
		}
		else if (e.getActionCommand().equals("ChangeConfirmation"))
		{
			final Document dialogData = new Document(app);
			dialogData.addValue("ConfirmationHeader", new Value(confirmationHeader.createDocumentLink()), false);
			dialogData.setProperty("ConfirmationHeader", "Visible", new Value("0"));

			dialogData.addValue("ConfirmationLine", new Value((byte) 8), false);
			dialogData.setProperty("ConfirmationLine", "Query", new Value("ConfirmationLinesDialog"));
			dialogData.setProperty("ConfirmationLine", "AllowedDocumentType", new Value("ConfirmationLine"));

			dialogData.addValue("CustomerPosition", new Value((byte) 0), false);
			dialogData.addValue("Description", new Value((byte) 0), false);
			dialogData.addValue("ConfirmationDate", new Value((byte) 4), false);
			dialogData.addValue("IncomingOrder", new Value((byte) 4), false);
			dialogData.addValue("OrderIntervalBegin", new Value((byte) 4), false);
			dialogData.addValue("OrderIntervalEnd", new Value((byte) 4), false);
			dialogData.addValue("AmountExternal", new Value((byte) 2), false);
			dialogData.setProperty("AmountExternal", "SubType", new Value("MONEY"));
			dialogData.addValue("Hours", new Value((byte) 2), false);
			dialogData.setProperty("Hours", "SubType", new Value("DURATION"));

			SimpleInputDialog dialog = new SimpleInputDialog(
				"",
				dialogData,
				new ExtendedActionListener() {
					public void actionPerformed(ActionEvent e) throws Exception
					{
						View view = (View) e.getSource();
						Document data = view.getDocument();
						Application app = data.getApplication();


						if (e.getActionCommand().equals("OK"))
						{
							if (!data.getValue("ConfirmationLine").isNull())
							{
								Document confirmationHeader = app.load(data.documentLinkValue("ConfirmationHeader"));
								Document confirmationLine = app.load(data.getValue("ConfirmationLine").documentLinkValue());

								if (!data.getValue("CustomerPosition").isNull())
									confirmationLine.setValue("CustomerPosition", data.getValue("CustomerPosition"));
								if (!data.getValue("Description").isNull())
									confirmationLine.setValue("Description", data.getValue("Description"));
								if (!data.getValue("ConfirmationDate").isNull())
									confirmationLine.setValue("ConfirmationDate", data.getValue("ConfirmationDate"));
								if (!data.getValue("IncomingOrder").isNull() && confirmationLine.hasValue("IncomingOrder"))
									confirmationLine.setValue("IncomingOrder", data.getValue("IncomingOrder"));
								if (!data.getValue("OrderIntervalBegin").isNull() && confirmationLine.hasValue("OrderIntervalBegin"))
									confirmationLine.setValue("OrderIntervalBegin", data.getValue("OrderIntervalBegin"));
								if (!data.getValue("OrderIntervalEnd").isNull() && confirmationLine.hasValue("OrderIntervalEnd"))
									confirmationLine.setValue("OrderIntervalEnd", data.getValue("OrderIntervalEnd"));
								if (!data.getValue("AmountExternal").isNull())
								{
									if (!confirmationLine.getValue("InvoiceAmount").isNull())
									{
										// A new external amount is accepted only when it is at
										// least the amount already invoiced. The old value goes to
										// AmountOriginal and the header totals are changed by the
										// difference. Example: header 5000, line 1000 raised to
										// 1200 gives 5200. With 700 invoiced on the header and 19
										// VAT the remaining total is 4500*1.19=5355.
										if (confirmationLine.doubleValue("InvoiceAmount") <= data.doubleValue("AmountExternal"))
										{
											confirmationLine.setValue("AmountOriginal", confirmationLine.getValue("AmountExternal"));
											confirmationLine.setValue("AmountExternal", data.getValue("AmountExternal"));

											double confirmationAmount = confirmationHeader.doubleValue("Amount");
											confirmationAmount -= confirmationLine.doubleValue("AmountOriginal");
											confirmationAmount += confirmationLine.doubleValue("AmountExternal");
											confirmationHeader.setValue("Amount", confirmationAmount);

											double remainingLineAmount = confirmationLine.getValue("AmountExternal").doubleValue() - confirmationLine.getValue("InvoiceAmount").doubleValue();
											confirmationLine.setValue("RemainingAmount", remainingLineAmount);

											double remainingAmount = confirmationHeader.doubleValue("Amount") - confirmationHeader.doubleValue("InvoiceAmount");
											confirmationHeader.setValue("RemainingAmount", remainingAmount);

											Double vat = app.getDocument(confirmationHeader.getValue("ValueAddedTax").documentLinkValue()).getValue("TaxAmount").doubleValue();
											// The VAT amount is treated as a percentage rate.
											double remainingTotal = remainingAmount * (100+vat)/100;
											confirmationHeader.setValue("RemainingTotal", remainingTotal);
										}
										else
										{
											String message = app.getCaption("Error", "Confirmation amount must be greater than invioce amount");
											view.showDialog(new ViewDialog((byte) 2, message, null));
											return;
										}
									}
									else
									{
										// When nothing has been invoiced, only the line amounts
										// change and the header totals are left as they are.
										confirmationLine.setValue("AmountOriginal", confirmationLine.getValue("AmountExternal"));
										confirmationLine.setValue("AmountExternal", data.getValue("AmountExternal"));
									}
								}

								if (!data.getValue("Hours").isNull())
									confirmationLine.setValue("Hours", data.getValue("Hours"));

								confirmationLine.save(false);
								confirmationHeader.save(false);
								app.close(view);
								try {
									Document project = confirmationHeader.followLink("Project", false);
									if(project != null) {
										Project.updateAssessmentData(project, app);
									}
								} catch(Exception exc) {
									app.log(exc);
								}
							}
						}
						else
							app.close(view);
					}
				});

			app.show(dialog);
		}
		else if (e.getActionCommand().equals("AddNewConfirmation"))
		{
			final Document dialogData = new Document(app);
			dialogData.addValue("ConfirmationHeader", new Value(confirmationHeader.createDocumentLink()), false);
			dialogData.setProperty("ConfirmationHeader", "Visible", new Value("0"));

			final DocumentTemplate confLineTemplate = app.getTemplate("ConfirmationLine");

			dialogData.addValue("NewConfirmationDate", new Value((byte) 4), false);
			dialogData.addValue("NewIncomingOrder", new Value((byte) 4), false);

			if(confLineTemplate.hasValue("CustomerPosition")) {
				Document newConfirmationLine = app.createDocument("ConfirmationLine");
				newConfirmationLine.setValue("Confirmation", (confirmationHeader.createDocumentLink()));
				dialogData.addValue("CustomerPosition", newConfirmationLine.stringValue("CustomerPosition"), false);
			}
			if(confLineTemplate.hasValue("NumberCustomer")) {
				dialogData.addValue("NumberCustomer", new Value((byte) 0), false);
			}
			dialogData.addValue("NewDescription", new Value((byte) 0), false);
			dialogData.setProperty("NewDescription", "Size", new Value("255"));
			dialogData.setProperty("NewDescription", "TextColumns", new Value("40"));
			dialogData.setProperty("NewDescription", "Null", new Value("0"));
			dialogData.addValue("NewHours", new Value((byte) 2), false);
			dialogData.setProperty("NewHours", "SubType", new Value("DURATION"));
			dialogData.setProperty("NewHours", "Precision", new Value("2"));
			dialogData.addValue("NewAmountExternal", new Value((byte) 2), false);
			dialogData.setProperty("NewAmountExternal", "SubType", new Value("MONEY"));
			dialogData.addValue("NewAmountInternal", new Value((byte) 2), false);
			dialogData.setProperty("NewAmountInternal", "SubType", new Value("MONEY"));
			dialogData.addValue("NewCost", new Value((byte) 8), false);
			dialogData.setProperty("NewCost", "Collection", new Value("ProjectCosts"));
			dialogData.setProperty("NewCost", "Null", new Value("0"));
			dialogData.addValue("NewNote", new Value((byte) 0), false);
			dialogData.setProperty("NewNote", "Size", new Value("255"));
			
			if(confLineTemplate.hasValue("TypeCommision")) {
				dialogData.addValue("TypeCommision", new Value((byte) 0), false);
				dialogData.setProperty("TypeCommision", "Size", new Value("50"));
				dialogData.setProperty("TypeCommision", "Collection", new Value("TypeCommision"));
				dialogData.setValue("TypeCommision", confirmationHeader.getLinkedValue(null, "Project.TypeCommision", false));
			}

			SimpleInputDialog dialog = new SimpleInputDialog("", dialogData, new ExtendedActionListener() {
					public void actionPerformed(ActionEvent e) throws Exception
					{
						View view = (View) e.getSource();
						Document data = view.getDocument();
						Application app = data.getApplication();

						if (e.getActionCommand().equals("OK"))
						{
							// Description, external amount and cost are required before a line is
							// created.
							if (data.getValue("NewDescription").isNull() || data.getValue("NewAmountExternal").isNull() || data.getValue("NewCost").isNull())
							{
								String message = app.getCaption("Error", "NewDescription, NewAmountExternal and NewCost must be filled");
								view.showDialog(new ViewDialog((byte) 2, message, null));
								return;
							}

							Document newConfirmationLine = app.createDocument("ConfirmationLine");
							newConfirmationLine.setValue("Confirmation", (data.getValue("ConfirmationHeader")));
							newConfirmationLine.setValue("ConfirmationDate", (data.getValue("NewConfirmationDate")));
							if(newConfirmationLine.hasValue("IncomingOrder")) {
								newConfirmationLine.setValue("IncomingOrder", (data.getValue("NewIncomingOrder")));
							}
							newConfirmationLine.setValue("Description", (data.getValue("NewDescription")));
							if(data.hasValue("CustomerPosition") && !data.getValue("CustomerPosition").isNull()) {
								newConfirmationLine.setValue("CustomerPosition", (data.getValue("CustomerPosition")));
							}
							if(data.hasValue("NumberCustomer") && !data.getValue("NumberCustomer").isNull()) {
								newConfirmationLine.setValue("NumberCustomer", (data.getValue("NumberCustomer")));
							}
							newConfirmationLine.setValue("Hours", (data.getValue("NewHours")));
							newConfirmationLine.setValue("AmountExternal", (data.getValue("NewAmountExternal")));
							newConfirmationLine.setValue("AmountInternal", (data.getValue("NewAmountInternal")));
							newConfirmationLine.setValue("Cost", (data.getValue("NewCost")));
							newConfirmationLine.setValue("Note", (data.getValue("NewNote")));
							if(data.hasValue("TypeCommision")) {
								newConfirmationLine.setValue("TypeCommision", (data.getValue("TypeCommision")));
							}

							newConfirmationLine.save(false);
							app.close(view);
							app.showDocument(newConfirmationLine);
							try {
								Document confirmationHeader = data.followLink("ConfirmationHeader", false);
								Document project = confirmationHeader.followLink("Project", false);
								if(project != null) {
									Project.updateAssessmentData(project, app);
								}
							} catch(Exception exc) {
								app.log(exc);
							}
						}
						else
							app.close(view);
					}
				});

			app.show(dialog);
		}
		else if (e.getActionCommand().equals("SetFlatRateFeeYes"))
		{
			// This repeats the sum from feeCalculationAmountDialog. Here this header's own amount
			// is added only when it is not CANCELLED, rather than through an include flag.
			Document project = confirmationHeader.followLink("Project", false);
			CollectionDocument result = new CollectionDocument(app);
			CollectionDocument subProjects = HOAIUtils.getWorkStages(project, false, false);
			double fee = 0.0f;

			subProjects.addDocument(project);

			if(!confirmationHeader.getValue("ConfirmationStatus").equals(new Value(ConfirmationStatus.CANCELLED.toString()))) {
				fee = confirmationHeader.doubleValue("Amount");
			}

			for(Document subProject : subProjects) {

				Query query = Query.create(false, "ConfirmationHeader");
				query.addQueryExpression(new QueryExpression("ConfirmationStatus", (byte) 0, new Value(ConfirmationStatus.BILLED.toString())));

				query.addQueryExpression(new QueryExpression("Project", (byte) 0, new Value(subProject.createDocumentLink())));

				result.add(app.perform(query), false);
			}

			// This header is excluded from the query result because its amount was already added
			// above when it applies.
			result.removeDocument(confirmationHeader);

			for (Document resultDoc : result) {
				fee = fee + resultDoc.doubleValue("Amount");
			}

			// The computed sum overwrites the project's fee calculation amount without any further
			// check.
			project.setValue("FeeCalculationAmount", fee);

			project.save(true, false);
		}
		else if(e.getActionCommand().equals("ChangeOrderNumber"))
		{

			LocalizedString message = Phrase.pleaseEnter(Loc.name("OrderNumber"));
			view.showDialog(new ViewDialog((byte) 3, message.toString(app.getLanguage()), "actionEvent:SetOrderNumber"));
		}
		else if (e.getActionCommand().equals("SetOrderNumber"))
		{
			confirmationHeader.setValue("OrderNumber", view.getDialogValue());
			confirmationHeader.save(false);

			// The order number is written to the project too, except for a cancelled header.
			String status = confirmationHeader.stringValue("ConfirmationStatus");

			if (!status.equals(ConfirmationStatus.CANCELLED.toString()))
			{
				Document project = confirmationHeader.followLink("Project");
				project.setValue("OrderNumber", view.getDialogValue());
				project.save(false);
			}
		}
		else if (e.getActionCommand().equals("AdjustConfirmation") || e.getActionCommand().equals("ResetBilledConfirmation"))
		{
			if (confirmationHeader.getState() != 1)
			{
				view.showDialog(new ViewDialog((byte) 1,
						app.getCaption("System", "Please save the Document before performing Actions with it"), null));
						return;
			}

			String status = "";

			if (confirmationHeader.hasValue("ConfirmationStatus"))
			{
				if (!confirmationHeader.getValue("ConfirmationStatus").isNull())
					status = confirmationHeader.stringValue("ConfirmationStatus");

				// Only BILLED headers can be reset. The budget and order updates below run either
				// way whenever the status field exists.
				if (!status.equals(ConfirmationStatus.BILLED.toString()))
				{
					String message = app.getCaption("Warning", "Only included confirmation headers may be reset.");
					view.showDialog(new ViewDialog((byte) 1, message, null));
				}
				else
				{
					try
					{
						confirmationHeader.setValue("ConfirmationStatus", new Value(ConfirmationStatus.NO_CONFIRMATION.toString()));
						confirmationHeader.save(true);
						confirmationHeader.rightsChanged();

						OfferHeader.createConfirmationAction(confirmationHeader);
					}
					catch (DatastoreException e1)
					{
						app.log(e1);
					}

					BillingUtils.rightsChangePositions(view, "ConfirmationLines");
				}

				ConfirmationUtils.updateBudget(confirmationHeader);
				ValueList confirmationLines = confirmationHeader.collectionValue("ConfirmationLines");
				if (confirmationLines.size() > 0)
					ConfirmationUtils.setCommissionedInSource(app, confirmationLines, false);

				ConfirmationUtils.updateOrderData(confirmationHeader, true);
			}
			if (!confirmationHeader.getValue("Project").isNull())
			{
				try {
					Document project = confirmationHeader.followLink("Project", false);
					if (project!= null && project.hasValue("OrderConfirmationTracked")) {
						project.recalculateFigure("OrderConfirmationTracked", new FigureAgeDefinition(0d), false, true, true);
					}
				} catch (DatastoreException e1) {
					app.log(e1);
				}
			}
		}

		super.actionPerformed(e);
	}

	/**
	 * Offers to reset the project's flat-rate fee after an include or cancel on a scope-of-service
	 * project. The fee is the sum of "Amount" over every BILLED confirmation of the project and
	 * its work stages, plus this header's amount when include is true. Example: siblings billed at
	 * 1000 and 2500 with this header at 500 give 3500 on cancel and 4000 on include.
	 */
	private void feeCalculationAmountDialog(final Application app, View view, Document project, Document confirmationHeader, boolean include) {
		CollectionDocument result = new CollectionDocument(app);
		CollectionDocument subProjects = HOAIUtils.getWorkStages(project, false, false);
		double fee = 0.0f;

		// The project itself is added so that confirmations booked directly on it are counted
		// along with those on its work stages.
		subProjects.addDocument(project);

		// On include this header is not yet saved as BILLED, so the query below may miss it and
		// its amount is added here.
		if(include) {
			fee = confirmationHeader.doubleValue("Amount");
		}

		for(Document subProject : subProjects) {

			Query query = Query.create(false, "ConfirmationHeader");
			query.addQueryExpression(new QueryExpression("ConfirmationStatus", (byte) 0, new Value(ConfirmationStatus.BILLED.toString())));

			query.addQueryExpression(new QueryExpression("Project", (byte) 0, new Value(subProject.createDocumentLink())));

			result.add(app.perform(query), false);
		}

		// This header is removed from the query result so that its amount is never counted twice,
		// whether it is being included or cancelled.
		result.removeDocument(confirmationHeader);

		for (Document resultDoc : result) {
			fee = fee + resultDoc.doubleValue("Amount");
		}

		// The dialog is shown only for flat-rate projects whose stored amount differs from the
		// computed sum. A yes answer comes back as "SetFlatRateFeeYes", which computes the sum
		// again.
		if(project.booleanValue("FlatRateFee")) {
			double feeCalculationAmount = project.doubleValue("FeeCalculationAmount");
			// This is an exact double comparison, so a rounding difference alone is enough to
			// raise the dialog.
			if(fee != feeCalculationAmount) {
				Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);
				NumberFormat userNumberFormat = NumberFormat.getNumberInstance(app.getLocale());

				int printPrecision = projectile.getDefaultCurrency().getPrecision();
				String printCurrenry = projectile.getDefaultCurrency().getPrintConstant();

				String feeAmountReplacement = StringUtils.printPrecision(feeCalculationAmount, printPrecision, null, userNumberFormat) + " " + printCurrenry;
				String feeReplacement = StringUtils.printPrecision(fee, printPrecision, null, userNumberFormat) + " " +  printCurrenry;
				String message = new LocalizedString("HOAI", "Should the fixed price in the project from $0 to $1 be changed ?", feeAmountReplacement, feeReplacement).toString(app.getLanguage());

				view.showDialog(new ViewDialog((byte) 4, message, "actionEvent:SetFlatRateFee", ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions(app)));
			}
		}
	}

	private void addTradeDiscountPositionConfirmation(View view)
	{
		if (checkSaved(view))
			addPosition("TradeDiscount", view);
	}


	private void addAdditionalCostPosition(View view)
	{
		if (checkSaved(view))
			addPosition("AdditionalCost", view);
	}

	private void addTradeDiscountToAllPositionsConfirmation(View view)
	{
		if (checkSaved(view))
		{
			Application app = view.getApplication();
			Document confirmationHeader = view.getDocument();

			String confirmationStatus = getConfirmationStatus(confirmationHeader);
			if (!confirmationStatus.equals(ConfirmationStatus.NO_CONFIRMATION.toString()))
			{
				String message = app.getCaption("Warning", "Included or cancelled confirmations may not be modified");
				view.showDialog(new ViewDialog((byte) 1, message, null));
			}
			else
				InvoiceHeader.addTradeDiscoutToAllPositions(confirmationHeader);
		}
	}

	private void addPosition(final String type, View view)
	{
		Application app = view.getApplication();
		Document confirmationHeader = view.getDocument();

		String confirmationStatus = getConfirmationStatus(confirmationHeader);
		if (!confirmationStatus.equals(ConfirmationStatus.NO_CONFIRMATION.toString()))
		{
			String message = app.getCaption("Warning", "Included or cancelled confirmations may not be modified");
			view.showDialog(new ViewDialog((byte) 1, message, null));
			return;
		}

		boolean ok = true;

		if (!confirmationHeader.getValue("Project").isNull())
		{
			Document project = null;
			try
			{
				DocumentLink link = confirmationHeader.getValue("Project").documentLinkValue();
				link.setAccessControl(false);
				project = app.getDocument(link);
			}
			catch (DataNotFoundException ex)
			{
				app.log(ex);
			}
			catch (AccessException ex)
			{
			}

			// project stays null when access is denied, so this call would fail in that case.
			if (!project.booleanValue("External"))
				ok = false;

			if (project.getValue("Customer").isNull())
				ok = false;
		}
		else
			ok = false;

		if (ok)
		{
			if (type.equals("TradeDiscount"))
				InvoiceHeader.createTradeDiscountPosition(confirmationHeader, true);
			else if (type.equals("AdditionalCost"))
				InvoiceHeader.createAdditionalCostPosition(confirmationHeader);
			else
			{
				String percentageField = "TradeDiscount";
				if (confirmationHeader.hasValue(percentageField))
				{
					boolean rebate = true;
					double percentage = confirmationHeader.doubleValue(percentageField);
					// A zero percentage adds no position. A positive value creates a non-rebate
					// position and a negative value creates a rebate.
					if (percentage != 0)
					{
						if (percentage > 0)
							rebate = false;
						InvoiceHeader.createTradeDiscountPosition(confirmationHeader, rebate, true, percentageField);
					}
				}
			}
		}
		else
		{
			String message = app.getCaption("Error", "Discount positions may only be created for when projects are external and a customer exist");
			view.showDialog(new ViewDialog((byte) 1, message, null));
		}
	}

	public void confirmationEditDialogue(ActionEvent actionEvent, View view) throws Exception {
		Document confirmationHeader = view.getDocument();
		confirmationEditDialogue(confirmationHeader, view);
	}

	public void includeProcesses(ActionEvent actionEvent, View view) throws ApplicationException, DatastoreException {
		if (checkIncludePossible(view)) {
			Application app = view.getApplication();
			Document confirmationHeader = view.getDocument();
			try {
				app.show(new IncludeProcessesView(app, confirmationHeader));
			} catch (Exception e) {
				app.log(e);
			}
		}
	}

	/**
	 * Shows a warning and returns false when the header is unsaved or its status does not allow
	 * including.
	 */
	private boolean checkIncludePossible(View view)
	{
		if (!checkSaved(view))
			return false;

		Application app = view.getApplication();
		Document confirmationHeader = view.getDocument();

		String confirmationStatus = getConfirmationStatus(confirmationHeader);
		if (!ConfirmationStatus.isIncludeable(confirmationStatus))
		{
			String message = app.getCaption("Warning", "Included or cancelled documents may not be modified");
			view.showDialog(new ViewDialog((byte) 1, message, null));
			return false;
		}

		return true;
	}

	/**
	 * A null status counts as NO_CONFIRMATION.
	 */
	private String getConfirmationStatus(Document confirmationHeader)
	{
		String confirmationStatus = "";
		confirmationStatus = confirmationHeader.stringValue("ConfirmationStatus");
		if (confirmationStatus == null)
			confirmationStatus = ConfirmationStatus.NO_CONFIRMATION.toString();
		return confirmationStatus;
	}

	private void confirmationEditDialogue(final Document confirmationHeader, View view) {
		Application app = confirmationHeader.getApplication();
		final Document dialogData = new Document(app);
		dialogData.setType("EditConfirmation");

		try
		{
			dialogData.addValue("Customer", confirmationHeader.get("Customer"), false);
			dialogData.setProperty("Customer", "Visible", new Value("0"));

			dialogData.addValue("Project", confirmationHeader.get("Project"), false);
			dialogData.setProperty("Project", "Visible", new Value("0"));

			dialogData.addValue("ERPConfirmationNumber", confirmationHeader.get("ERPConfirmationNumber"), false);

			dialogData.addValue("ServiceContract", confirmationHeader.get("ServiceContract"), false);
			dialogData.setProperty("ServiceContract", "ShowNew", new Value("0"));
			dialogData.setProperty("ServiceContract", "ShowRemove", new Value("0"));
			dialogData.setProperty("ServiceContract", "Query", confirmationHeader.getProperty("ServiceContract", "Query"));
			dialogData.setProperty("ServiceContract", "AllowedDocumentType", confirmationHeader.getProperty("ServiceContract", "AllowedDocumentType"));

			dialogData.addValue("CustomerBudget", confirmationHeader.get("CustomerBudget"), false);
			dialogData.setProperty("CustomerBudget", "ShowNew", new Value("0"));
			dialogData.setProperty("CustomerBudget", "ShowRemove", new Value("0"));
			dialogData.setProperty("CustomerBudget", "Query", confirmationHeader.getProperty("CustomerBudget", "Query"));
			dialogData.setProperty("CustomerBudget", "AllowedDocumentType", confirmationHeader.getProperty("CustomerBudget", "AllowedDocumentType"));

			dialogData.addValue("Note", confirmationHeader.get("Note"), false);
			dialogData.setProperty("Note", "Size", new Value(1000));
			dialogData.setProperty("Note", "Caption", confirmationHeader.getProperty("Note", "Caption"));
			dialogData.setProperty("Note", "HtmlEditor", new Value("0"));

			dialogData.addValue("Employee", confirmationHeader.get("Employee"), false);
			dialogData.setProperty("Employee", "ShowNew", new Value("0"));
			dialogData.setProperty("Employee", "ShowRemove", new Value("0"));
			dialogData.setProperty("Employee", "Query", confirmationHeader.getProperty("Employee", "Query"));
			dialogData.setProperty("Employee", "AllowedDocumentType", confirmationHeader.getProperty("Employee", "AllowedDocumentType"));
			dialogData.setProperty("Employee", "Caption", confirmationHeader.getProperty("Employee", "Caption"));

			dialogData.addValue("OrderNumber", confirmationHeader.get("OrderNumber"), false);

			dialogData.addValue("OrderContact", confirmationHeader.get("OrderContact"), false);
			dialogData.setProperty("OrderContact", "ShowNew", new Value("0"));
			dialogData.setProperty("OrderContact", "ShowRemove", new Value("0"));
			dialogData.setProperty("OrderContact", "Collection", confirmationHeader.getProperty("OrderContact", "Collection"));
			dialogData.setProperty("OrderContact", "AllowedDocumentType", confirmationHeader.getProperty("OrderContact", "AllowedDocumentType"));
			dialogData.setProperty("OrderContact", "Caption", confirmationHeader.getProperty("OrderContact", "Caption"));

			dialogData.addValue("ActualDeliveryDate", confirmationHeader.getValue("ActualDeliveryDate"), false);

			dialogData.addValue("AccountingBegin", confirmationHeader.getValue("AccountingBegin"), false);
		}
		catch (DuplicateValueException e1)
		{
		}

		class EditListener implements ExtendedActionListener
		{
			private Document offerHeader;

			public EditListener(Document offerHeader)
			{
				this.offerHeader = offerHeader;
			}

			public void actionPerformed(ActionEvent e) throws Exception
			{
				View view = (View) e.getSource();
				Application app = view.getApplication();

				if (e.getActionCommand().equals("OK"))
				{
					Document dialogData = view.getDocument();

					if (dialogData.getValue("ServiceContract").isNull() ||
						dialogData.getValue("CustomerBudget").isNull() ||
						dialogData.getValue("Employee").isNull() ||
						dialogData.getValue("OrderContact").isNull() ||
						dialogData.getValue("ActualDeliveryDate").isNull())
					{
						LocalizedString message = null;

						if (dialogData.getValue("ServiceContract").isNull())
							message = Phrase.pleaseSelect(BSM.name("ServiceContract"));
						else if (dialogData.getValue("CustomerBudget").isNull())
							message = Phrase.pleaseSelect(BSM.name("CustomerBudget"));
						else if (dialogData.getValue("Employee").isNull())
							message = Phrase.pleaseSelect(BSM.name("Employee"));
						else if (dialogData.getValue("OrderContact").isNull())
							message = Phrase.pleaseSelect(BSM.name("OrderContact"));
						else if (dialogData.getValue("ActualDeliveryDate").isNull())
							message = Phrase.pleaseSelect(BSM.name("ActualDeliveryDate"));

						if (message != null)
							view.showWarning(message);
					}
					else
					{
						// On OK every dialog field is copied back to the header, including the
						// hidden Customer and Project fields.
						for (int s = 0; s < dialogData.size(); s++)
						{
							DocumentField df = dialogData.getField(s);
							String name = df.getName();
							offerHeader.setValue(name, dialogData.getValue(name));
						}

						offerHeader.save(true);
						app.close(view);
					}
				}
				else
					app.close(view);
			}
		}

		app.show(
			new SimpleInputDialog(
				app.getCaption("Application", "Edit offer"),
				dialogData,
				new EditListener(confirmationHeader)));
	}

	public void orderValidation(ActionEvent actionEvent, View view) throws Exception {
		if(!checkSaved(view)) return;
        Application application = view.getApplication();
        Document confirmationHeader = view.getDocument();

        Document project = confirmationHeader.followLink("Project");
        if(project == null) {
            view.showInfo(Phrase.mustNotBeEmpty(Loc.name("Project").toString(application)).toString(application));
            return;
        }
        Document salesPipeline = project.followLink("SalesPipeline");
        if(salesPipeline == null) {
            view.showInfo(Phrase.mustNotBeEmpty(Loc.name("SalesPipeline").toString(application)).toString(application));
            return;
        }
        String[] fields = {"OfferProjectLeader", "TechnicalFocalPoint", "CommercialFocalPoint"};
        String message = "";

        StringList emptyFields = new StringList(", ");
        for(String field : fields) {
            if(salesPipeline.getValue(field).isNull()) {
                emptyFields.add(Loc.name(field).toString(application));
            }
        }
        if(!emptyFields.isEmpty()) {
            message += Phrase.mustNotBeEmpty(emptyFields.toString()).toString(application) + " in " + salesPipeline.getDisplayName() + "\n";
            message += application.getCaption("Value.ControllingSheetStatus", "Please fill mandatory fields") + "\n";
        }
        if(!message.isEmpty()) {
            view.showInfo(message);
            return;
        }
        Document sheet = salesPipeline.followLink("ControllingSheet");
        if(sheet == null) {
            view.showInfo("Workflow has not been started");
            return;
        }

        sheet.setValue("Project", new Value(project));
        // When the sheet is already tied to a confirmation, a renumbered copy is made so that the
        // existing sheet keeps its link.
        if(!sheet.getValue("ConfirmationHeader").isNull()) {
        	sheet = new Document(sheet, false, true);
        	sheet.autoNumber("Id");
        }
        sheet.setValue("ConfirmationHeader", new Value(confirmationHeader));
        sheet.setValue("Status", "M");
        sheet.setValue("OrderIncoming", application.getLocalTime().today());
        sheet.setValue("ConfirmationLines", confirmationHeader.getValue("ConfirmationLines"));
        sheet.setValue("OrderIntervalBegin", confirmationHeader.getValue("OrderIntervalBegin"));
        sheet.setValue("OrderIntervalEnd", confirmationHeader.getValue("OrderIntervalEnd"));
        sheet.setValue("OfferIntervalBegin", project.getValue("OfferIntervalBegin"));
        sheet.setValue("OfferIntervalEnd", project.getValue("OfferIntervalEnd"));
        sheet.setValue("ProjectFolderPath", project.getValue("ProjectFolderPath"));
        sheet.setValue("SaleResponsibility", project.getValue("SaleResponsibility"));

        sheet.save(true, false);
        application.show(sheet);
	}

	public void changeEmployee(ActionEvent actionEvent, View view) throws Exception {
		Document document = view.getDocument();
		changeEmployee(document);
	}

	private void changeEmployee(final Document confirmationHeader) {
		Application app = confirmationHeader.getApplication();

		final Document dialogData = new Document(app);
		try {
			dialogData.addValue("OldEmployee", confirmationHeader.get("Employee"), false);
			dialogData.addValue("NewEmployee", new Value((byte) 8), false);
			dialogData.setProperty("NewEmployee", "Query", confirmationHeader.getProperty("Employee", "Query"));
		} catch (DuplicateValueException e1) {
		}

		class EmployeeListener implements ExtendedActionListener
		{
			private Document confirmationHeader;

			public EmployeeListener(Document confHeader)
			{
				this.confirmationHeader = confHeader;
			}

			public void actionPerformed(ActionEvent e) throws Exception
			{
				View view = (View) e.getSource();
				Application app = view.getApplication();

				if (e.getActionCommand().equals("OK"))
				{
					Document dialogData = view.getDocument();

					if (!dialogData.getValue("NewEmployee").isNull()) {
						DocumentLink newEmployee = dialogData.documentLinkValue("NewEmployee");
						confirmationHeader.setValue("Employee", newEmployee);
						confirmationHeader.save(true);
						app.close(view);
						// The message is shown in the view that becomes current after the dialog
						// closes.
						app.getCurrentView().showMessage(app.getCaption("Document", "Employee") + " = " + app.getCaption(newEmployee, false));
					} else {
						LocalizedString message = Phrase.pleaseSelect(BSM.name("Employee"));
						view.showWarning(message);
					}
				}
				else
					app.close(view);
			}
		}

		app.show(new SimpleInputDialog(app.getCaption("Document", "Employee"), dialogData, new EmployeeListener(confirmationHeader)));
	}

	/**
	 * Redisplays the view.
	 *
	 * @param event the action event
	 * @param view the view
	 */
	public void onConfirm_Project(ActionEvent event, View view) {

		view.redisplay();
	}

	public void afterViewCreation(ActionEvent actionEvent, View view) {
		Document document = view.getDocument();
		Application app = view.getApplication();
		if (document.getProperty("Action_ForceRecalculateFigures") != null) {
			Migration.recalculateFigures(app, document, true);
		}
	}

	public void forceRecalculateFigures(ActionEvent event, View view) {
		Application app = view.getApplication();
		Document document = view.getDocument();
		Migration.recalculateFigures(app, document, true);
	}
}
