package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.User;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Milestone;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Dispatches milestone events by action command. Each branch handles one lifecycle or change
 * event; unknown commands are ignored.
 */
public class BackendListener_Milestone implements ExtendedActionListener{
	
	
	@Override
	public void actionPerformed(ActionEvent toListener) throws Exception {
		Document milestone = 	(Document)toListener.getSource();
		Application application = milestone.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		//*******************************************************
		// Create Action
		//*******************************************************
		if (toListener.getActionCommand().equals("AfterCreate")) {
			
			DateTime today = application.now();
			// Stores today's date with the value flag 4 in the definition date.
			milestone.setValue("DefinitionDate",new Value(today,(byte) 4));
			
			Document user = projectile.getUser();
			if(user != null)
				milestone.setValue("Employee", new DocumentLink(user));
						
		//*******************************************************
		// ChangeAction (Project)
		//*******************************************************
		} else if (toListener.getActionCommand().equals("OnChange_Project")) {			
			// Date adjustment applies only to milestones not yet stored. Stored ones keep their
			// date and only get their rights rebuilt.
			if(milestone.getChangeState().notPersistent()){
				
				// set milestone date between project begin and end
				DateTime projectEnd = new DateTime();
				
				Milestone msUtil = new Milestone(milestone);
				Document project = msUtil.getProjectDocument();
				if(!project.getValue("ProjectEndDatePlanning").isNull())
					projectEnd = project.dateValue("ProjectEndDatePlanning");
				
				if(milestone.getValue("Date").isNull())
					milestone.setValue("Date", projectEnd);
				else
				{ // make sure it is in valid date range ....
					boolean invalidDate = false;
					
					Date existingDate = milestone.getValue("Date").dateTimeValue().getTime();								
					
					// A date before the planned begin or after the planned end is reset to the
					// planned end. A planned date that is not set is not checked.
					invalidDate |= !project.getValue("ProjectBeginDatePlanning").isNull() && existingDate.before(project.dateValue("ProjectBeginDatePlanning").getTime());
					invalidDate |= !project.getValue("ProjectEndDatePlanning").isNull() && existingDate.after(project.dateValue("ProjectEndDatePlanning").getTime());	
					
					if(invalidDate)
						milestone.setValue("Date", projectEnd);
				}
			}
			
			if(milestone.getChangeState().isPersistent())
			{				
				Milestone m = new Milestone(milestone);
				m.createRights(true);								
			}		
			setTargetDate(milestone);

		//*******************************************************
		// BeforeInsert
		//*******************************************************
		} else if (toListener.getActionCommand().equals("BeforeInsert")) {
			
			// Rights come from the project, so a milestone without a project link gets none. A
			// project that cannot be found is ignored.
			if(milestone.getValue("Project").documentLinkValue() != null){
				try{
					Milestone m = new Milestone(milestone);
					m.createRights(false);		
				} catch(DataNotFoundException dnfe){
					//ignore
				} catch(DatastoreException dse){
					application.handleException(dse);
				}
			}
			
		//*******************************************************
		// BeforeUpdate
		//*******************************************************	
		} else if (toListener.getActionCommand().equals("BeforeUpdate")) {
			// Runs before the rights update so a deadline created on closing is already in the
			// Deadlines list when rights are copied to it.
			performActionsOnClosing(milestone,false);
			
			if(milestone.getValue("Project").documentLinkValue() != null){
				try{
					Milestone m = new Milestone(milestone);
					m.createRights(true);	
					
					// replace all rights						
					IndividualAccessRights rights = milestone.getAccessRights();	
					if(milestone.getValue("Deadlines") != null){					
						ValueList deadlines = milestone.collectionValue("Deadlines");					
						Iterator<Value> i = deadlines.iterator();
						while(i.hasNext()){
							DocumentLink dLink = i.next().documentLinkValue();
							Document deadline = application.getDocument(dLink);
							// Every deadline gets the milestone's rights so they stay visible to
							// the same users.
							deadline.setAccessRights(rights);
							deadline.save(true);
						}
					}
				} catch(DataNotFoundException dnfe){
					//ignore
				} catch(DatastoreException dse){
					application.handleException(dse);
				}
			}
			setTargetDate(milestone);
					
		//*******************************************************
		// Validity checking
		//*******************************************************
		}else if (toListener.getActionCommand().equals("ValidityChecking")) {			
			MultiCurrency multiCurrency = MultiCurrency.getInstance(application);
			
			try{
			// An empty project currency while a project is set is refilled by replaying the
			// project change before recalculating amounts.
			if(	milestone.has("ProjectCurrency") && milestone.get("ProjectCurrency").isNull() &&
				!milestone.get("Project").isNull()){
				milestone.notifyChange("Project");
			}
				
			multiCurrency.recalculate(milestone);
			
			}catch(DataNotFoundException dnfe){
				application.getCurrentView().show(dnfe);
			}catch(NoExchangeRateException exre){				
				application.getCurrentView().showError(exre.getMessage());				
			}
			// The result is not used. Validity is checked through the Milestone helper.
			this.valid(milestone);
			
		//*******************************************************
		// Accept Changes Action
		//*******************************************************
		}else if (toListener.getActionCommand().equals("AcceptChange")){
			this.acceptChange(milestone);

						
			
			
		//*******************************************************
		// After Insert
		//*******************************************************
		} else if (toListener.getActionCommand().equals("AfterInsert")) {
			if(milestone.getValue("Project").documentLinkValue() != null) {
				try	{
					Document project = application.getDocument(milestone.getValue("Project").documentLinkValue(), true);					
					// Registers the milestone in the project's Milestones collection, the
					// counterpart to the removal on BeforeDelete.
					project.getValue("Milestones").collectionValue().add(new Value(new DocumentLink(milestone)),(byte) 1);
					project.save(true);
				} catch (DatastoreException dse) {
					application.handleException(dse);
				} catch (AccessException ae) {
					application.handleException(ae);
				}
				// On insert, any closed state counts as a new closing, because there is no stored
				// earlier version.
				performActionsOnClosing(milestone,true);
			}
			setTargetDate(milestone);
			
		//*******************************************************
		// Before Delete -> remove Milestone from Project
		//*******************************************************
		} else if (toListener.getActionCommand().equals("BeforeDelete")) {
			DocumentLink projectLink = milestone.getValue("Project").documentLinkValue();
			if(projectLink != null){
				try{
					// Access control is switched off on the link so the project can be updated
					// even without the user's rights on it.
					projectLink.setAccessControl(false);
					Document project = application.getDocument(projectLink, true);					
					int index = project.getValue("Milestones").collectionValue().find(new Value(new DocumentLink(milestone)));
					// find returns -1 when the milestone is not listed, so removal is skipped but
					// the project is still saved.
					if(index != -1)
						project.getValue("Milestones").collectionValue().remove(index);
					project.save(true);
				}catch(DataNotFoundException dnfe){
					//ignore
				} catch (DatastoreException dse) {
					application.handleException(dse);
				} catch (AccessException ae) {
					application.handleException(ae);
				}
			}
			
			// Only templates with a Milestone field are searched. The link is then overwritten on
			// every invoice that points at this milestone.
			DocumentTemplate invoiceTemplate = application.getTemplate("InvoiceHeader");			
			if(invoiceTemplate.hasValue("Milestone")) {
				try{
					Query query = Query.create(false, "InvoiceHeader");
					query.add("Milestone", "=", new Value(milestone.createDocumentLink()));			
					CollectionDocument invoices = application.performQuery(query);
					for(int i=0; i<invoices.getDocumentCount(); i++) {
						Document invoice = invoices.getDocument(i);
						invoice.getValue("Milestone").setValue(8);
						invoice.save(true, false);
					}
				} catch(Exception e) {
					application.log(e);
				}
			}
			
		} else if (toListener.getActionCommand().equals("OnChange_MilestoneClosed")) {
			// Sets the closing time on closing and clears it again on reopening, if the field
			// exists.
			if(milestone.booleanValue("MilestoneClosed")) {
				if(milestone.hasValue("ClosedAt"))
					milestone.setValue("ClosedAt", application.now());
			} else {
				if(milestone.hasValue("ClosedAt"))
					milestone.setValue("ClosedAt", new Value((byte) 4));
			}
		}
	}
	
	
	/**
	 * Prueft ob es eine Aenderung in den Teilzahlungen gegeben hat und ob
	 * die uebergebenen Daten valide sind.
	 * @param milestone Meilenstein
	 * @return gibt true zurueck wenn es OK ist
	 */
	protected boolean valid(Document milestone){
		Milestone milestoneUtil = new Milestone(milestone);
		return milestoneUtil.valid();
	}
	
	
	/**
	 * Ermittelt ob das Dokument geaendert wurde und sich im persistenten zuustand befindet.
	 * Wenn das passt, dann werden alle abgelehnten Teilzahlungen in valide umgewandelt.
	 * @param milestone Meilenstein
	 */
	protected boolean acceptChange(Document milestone){
		Milestone milestoneUtil = new Milestone(milestone);
		return milestoneUtil.acceptChange();
	}
	

	
	/**
	 * Handles a milestone that has just been closed. It adds a Deadline record and then either
	 * mails the inform group or creates an invoice, depending on the closing setting. The
	 * milestone is saved at the end whenever the MilestoneClosed field exists.
	 */
	protected void performActionsOnClosing(Document milestone, boolean insert) {
		Application application = milestone.getApplication();
		if(milestone.hasValue("MilestoneClosed")) {
			boolean milestoneClosed = false;
			// For an update, only a false-to-true change against the stored version counts as
			// closing. This keeps an already closed milestone from firing again.
			if(milestone.getChangeState().isPersistent() && !insert){
				Document original = null;
				original = new Document(milestone);
				try {
					// Actions are switched off while the stored copy is reloaded so that loading
					// it does not run listeners. They are switched back on even if an exception
					// occurs.
					milestone.getDatastore().activateActions(false);
					try {
						original.cloneFrom(milestone, true, false, false);
						
						original.reload();
					} finally {
						milestone.getDatastore().activateActions(true);
					}
					
					Value milestoneValue = null;
					Value originalValue = null;
					originalValue = original.getValue("MilestoneClosed");
					milestoneValue = milestone.getValue("MilestoneClosed");
					if(!originalValue.booleanValue() && milestoneValue.booleanValue())
						milestoneClosed = true;
				} catch (Exception ex){
					application.handleException(ex);
				}
			}else {
				milestoneClosed = milestone.booleanValue("MilestoneClosed");
			}
			if(milestoneClosed) {
				Document deadlineDoc = application.createDocument("Deadline");
				deadlineDoc.setValue("Milestone", new DocumentLink(milestone));
				deadlineDoc.setValue("MilestoneDate", new DateTime());
				deadlineDoc.setValue("ReportDate", new DateTime());
				deadlineDoc.setValue("Employee", milestone.getValue("Employee"));
				
				try {
					deadlineDoc.save(true);
				} catch (ApplicationException e) {
					application.log(e);
				} catch (DatastoreException e) {
					application.handleException(e);
				}
				
				ValueList deadLines = milestone.collectionValue("Deadlines");
				DocumentLink deadlineLink = new DocumentLink(deadlineDoc);
				deadLines.add(new Value(deadlineLink), (byte) 1);
				milestone.setValue("Deadlines", deadLines);
				
				Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
				
				// Setting 0 does nothing. Setting 2 sends mail. Any other value goes through the
				// views and creates an invoice, and 1 also opens that invoice.
				if(projectile.getSettings().getActionOnclosingMilestone() != 0) {
					if(projectile.getSettings().getActionOnclosingMilestone() == 2) {
						if(milestone.hasValue("Percentage") && milestone.hasValue("InvoiceAmount") &&
								!milestone.getValue("Project").isNull()) {
							
							Document project = null;
							try {
								project = milestone.followLink("Project", false);
							} catch (DatastoreException e) {
								application.log(e);
							} catch (AccessException e) { }
							
							// Mail is sent only for fixed-price projects ("Festpreis") with a
							// percentage or an amount set.
							if((!milestone.getValue("Percentage").isNull() || !milestone.getValue("InvoiceAmount").isNull()) &&
									project != null && !project.getValue("TypeCommision").isNull() &&
									project.stringValue("TypeCommision").equals("Festpreis")) {
			
								DocumentLink groupLink = projectile.getSettings().getInformGroup();
								if(groupLink != null) {
									PersistentMail mail = PersistentMail.createNew(application, (byte) 1, "DRAFTS");
									DirectoryService directoryService =
																(DirectoryService) application.getComponentOfType(DirectoryService.class);
									mail.setScheduled(application.getLocalTime().now());
									try {
										String groupKey = Links.getFirstKey(application, groupLink);
										// The group's first link key is parsed as the numeric role
										// id.
										int roleId = new Value(groupKey).intValue();
										
										
										AccessManager am = application.getAccessManager();	
										String clientId = projectile.getUser().getClientId();
										Group group = am.getGroupById(clientId, new Integer(roleId));
										Set<Integer> users = group.getUsers();
										
										Iterator<Integer> iterator = users.iterator();
										while(iterator.hasNext()) {
											Integer id = iterator.next();
											User user = am.getUserById(clientId, id);
											Document employee = directoryService.remapUser(user);
											// Users without an employee document get no mail.
											if(employee != null)
												mail.addRecipient(new EntityBasedInternalRecipient(application.getClientId(), directoryService, application.getAccessManager(), employee.createDocumentLink()));
										}
									} catch (DataNotFoundException e) {
										application.log(e);
									}
									mail.addReference(new DocumentLink(milestone));
									mail.setSubject(milestone.getDisplayName());
									mail.setText(application.getCaption("Application", "Milestone has been closed"));
									
									MemoryLog log = new MemoryLog(application);
									BsmMailer internalMailServer = (BsmMailer) application.getComponentOfType(BsmMailer.class);
									internalMailServer.send(mail, log);
									
									if (log.hasErrors()) {
										application.log(log.toString(application));
									}
								}
							}
						}
					} else { //show dialog					
						// The invoice is created once for each open view of the milestone. Opening
						// the same milestone in two views means a second pass only sees the
						// existing invoice if the first one was already stored in the Invoice
						// field.
						Iterator<View> iterator = application.getViewManager().getViewsForDocument(milestone.createDocumentLink()).iterator();
						while(iterator.hasNext()) {
							View view = (View)iterator.next();
							view.redisplay();
							if(milestone.hasValue("Percentage") && milestone.hasValue("InvoiceAmount") &&
									!milestone.getValue("Project").isNull()) {
								DocumentLink projectLink = milestone.documentLinkValue("Project");
								//ask user if he want to create an invoice
								if(!milestone.hasValue("Invoice") || milestone.getValue("Invoice").isNull()) {
									Document invoiceHeader = application.createDocument("InvoiceHeader");
									
									Value generateDescriptionOnBilling =
												invoiceHeader.getProperty("Description", "GenerateDescriptionOnBilling");
									
									// A fixed description is used unless descriptions are
									// generated on billing. In that case the auto-number step at
									// line 540 fills it.
									if(generateDescriptionOnBilling == null || !generateDescriptionOnBilling.booleanValue())
										invoiceHeader.setValue("Description",
											application.getCaption("TimedActions",
																	"Automatically generated Invoice"));
									
									invoiceHeader.setValue("Project", projectLink);
									invoiceHeader.setValue("InvoiceDate", application.now());

									invoiceHeader.setValue("BillingPeriod","Partial");
									if(invoiceHeader.hasValue("Note") &&
											invoiceHeader.getValue("Note").isNull())
										invoiceHeader.setValue("Note",
												application.getCaption("TimedActions",
														"Automatically generated Invoice"));
									
									if(invoiceHeader.hasValue("Milestone")){																				
										invoiceHeader.setValue("Milestone",milestone.createDocumentLink());
									}

									double partPercent = 0d;
									double nettoAmount = 0d;
									double nettoAmount2 = 0d;
									double projectBudget = InvoiceHeader.getProjectBudget(invoiceHeader);

									if(!milestone.getValue("Percentage").isNull()) {
										partPercent = milestone.doubleValue("Percentage");
										invoiceHeader.setValue("Percent", partPercent);
										// netto Amount wird unten berechnet
									} else {
										nettoAmount =  milestone.doubleValue("InvoiceAmount");
										if(milestone.hasValue("InvoiceAmount2") &&
												!milestone.getValue("InvoiceAmount2").isNull())
											nettoAmount2 =  milestone.doubleValue("InvoiceAmount2");
										double part = 0d;
										
										// Converts a fixed amount into a share of the budget, e.g.
										// 2500 of 10000 gives 25. A budget of zero or less leaves
										// Percent unset, which avoids dividing by zero.
										if(projectBudget > 0) {
											part = (nettoAmount * 100) / projectBudget;
											invoiceHeader.setValue("Percent", part);
										}
									}
									
									for(int i=0; i<invoiceHeader.size(); i++) {								
										if(invoiceHeader.getProperty(i, "AutoNumber") != null) {
											// check if the DocumentProperty AutoNumber exists for this Field
											boolean set = true;
											
											if(invoiceHeader.getField(i).getName().equals("Description") &&
														generateDescriptionOnBilling != null &&
														generateDescriptionOnBilling.booleanValue())
												set = false;
																							
											if(set) {
												try {
													invoiceHeader.autoNumber(i);
												} catch(Exception e) {
													application.log(e);
												}
											}
										}
									}
									
									try {
										invoiceHeader.save(true);
										
										// For a percentage milestone the net amount is derived
										// only now, e.g. 20% of 50000 gives 10000. If the
										// percentage is zero, the amount stays 0.
										if(partPercent > 0)
											nettoAmount = projectBudget * (partPercent/100);
										
										// create invoice line
										Document invoiceLine = application.createDocument("InvoiceLine");
										invoiceLine.setValue("Invoice", new Value(new DocumentLink(invoiceHeader)));
										invoiceLine.setValue("Hours", new Value(1));
										invoiceLine.setValue("AmountInternal", 0);
										invoiceLine.setValue("AmountExternal", nettoAmount);
										if(invoiceLine.hasValue("AmountExternal2"))
											invoiceLine.setValue("AmountExternal2", nettoAmount2);
										
										if(milestone.getProperty("Description", "SetInInvoiceLineOnClosing", new Value("0")).booleanValue())
											invoiceLine.setValue("Description", milestone.getValue("Description"));
										else
											invoiceLine.setValue("Description", invoiceHeader.getLocalizedValue("BillingPeriod"));
										
										if(invoiceLine.getProperty("Description", "SetDetailedText", new Value(false)).booleanValue()) {
											String projectName = application.getCaption(invoiceHeader.documentLinkValue("Project"));
											String offerName = "";
											
											Query query = Query.create(false, "OfferHeader");
											// Picks the latest included offer dated on or before
											// the invoice date; its caption goes into the line
											// text.
											query.setSpecialProperty("MaxResultSize", new Value(1));
											query.add(Query.exp("Project", "=", new Value(projectLink)));
											query.add(Query.exp("OfferStatus", "=", new Value(OfferStatus.INCLUDED.getName())));
											
											Value date = invoiceHeader.getValue("InvoiceDate").isNull()?
													new Value(application.now()):invoiceHeader.getValue("InvoiceDate");
											query.add(Query.exp("OfferDate", "<=", date));
											query.sort("OfferDate",false);
											
											CollectionDocument queryResult = application.perform(query);
											
											if(queryResult.getDocumentCount() > 0)
												offerName = 
													application.getCaption(queryResult.getDocument(0).createDocumentLink());
											
											LocalizedString details =
												new LocalizedString("Printing","$0% of the order value of $1 for $2", 
																	partPercent, StringUtils.printPrecision(projectBudget, 2), projectName);
											
											if(J.notEmpty(offerName)) {
												details.append(
													new LocalizedString("Printing","according to $0", offerName));
											}
											invoiceLine.setValue("Description", details.toString(application));
										}
										
										// The default project cost is replaced by the
										// CostByMilestone customization when that is set.
										invoiceLine.getValue("Cost").setValue(CostManager.getInstance().getProjectCost(application));
										
										Document config = projectile.getCustomization("Projectile");
										if(config.hasValue("CostByMilestone") &&
												!config.getValue("CostByMilestone").isNull())
											invoiceLine.setValue("Cost", config.getValue("CostByMilestone"));
										
										if(!invoiceHeader.getValue("Project").isNull())
											invoiceLine.getValue("Source").setValue(invoiceHeader.getValue("Project"));
										
										invoiceLine.save(true);
										// The line is saved first so it has a link to add. The
										// header is then saved again with the line included.
										invoiceHeader.collectionValue("InvoiceLines").add(new Value(invoiceLine.createDocumentLink()));
										invoiceHeader.save(true);
										
										if(milestone.hasValue("Invoice"))
											milestone.setValue("Invoice", invoiceHeader.createDocumentLink());
										if(projectile.getSettings().getActionOnclosingMilestone() == 1)
											application.show(invoiceHeader);
									} catch (Exception e){ 
										application.log(e);
									}
								} else {
									// an invoice already exists for this milestone
									view.showDialog(new ViewDialog((byte) 1,
											application.getCaption("System",
													"One invoice has already been generated out of this invoice. Please cancel the first one to create a new invoice"),
											null));
								}
							}
						}
					}
				}
			}
			
			try {
				milestone.save(true);
			} catch (ApplicationException e) {
				application.log(e);
			} catch (DatastoreException e) {
				application.log(e);
			}
		}
	}
	/**
	 * Copies Date into TargetDate when there is no project, or when the project's Active value is
	 * not one of the workflow's active states.
	 */
	private void setTargetDate(Document milestone) throws DataNotFoundException, AccessException {
		Application application = milestone.getApplication();
		if(milestone.hasValue("TargetDate")){
			if(milestone.getValue("Project").documentLinkValue() != null) {
				Document project = application.getDocument(milestone.getValue("Project").documentLinkValue(), true);
				Value active =  project.getValue("Active");
				ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
				Collection<?> activeStates = projectWorkflowConfig.getActiveStates();
				if (!activeStates.contains(active)){
					milestone.setValue("TargetDate", milestone.getValue("Date"));
				}
			}else {
				milestone.setValue("TargetDate", milestone.getValue("Date"));
			}
		}
	}
	
	
}
