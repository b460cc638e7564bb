package de.norvovex.views;

import com.infodesire.v20.BSM;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.importing.ImportConfigContainer;
import com.infodesire.v20.importing.ImportResult;
import com.infodesire.v20.importing.Importer;
import com.infodesire.v20.importing.PostProcessor;
import com.infodesire.v20.importing.ProviderContainer;
import com.infodesire.v20.importing.gui.ImportView;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedExternalRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Log;

import de.norvovex.modules.crm.CreateActionsDialog;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;

public class FrontendListener_Campaign extends DefaultViewActionListener
				implements PostProcessor {

	/**
	 * Holds the campaign between callImporter and the later process callback; it is overwritten by
	 * each import started from this listener, so the callback always targets the campaign of the
	 * most recent call.
	 */
	private Document campaignDocument = null;

	public void createProject( ActionEvent ev, View view )
					throws Exception {
		if( ! checkSaved( view ) ) { return; }
		Application app = view.getApplication();
		Document campaign = view.getDocument();

		Document project = app.create("Project");
		project.set("Description",campaign.get("Description"));
		project.set("ProjectBeginDatePlanning",campaign.get("CampaignStart"));
		project.set("ProjectEndDatePlanning",campaign.get("CampaignEnd"));
		project.set("OriginalCampaign",new Value(new DocumentLink(campaign)));
		Value showCampaigns = project.getProperty("Campaign","Visible");
		// The campaign is added to the project's Campaign list only when that field is marked
		// visible; OriginalCampaign is always set.
		if (showCampaigns!=null && showCampaigns.booleanValue ()) project.collectionValue("Campaign").add(new Value(new DocumentLink(campaign)));
		app.show(project);
	}

	public void callImporter( ActionEvent ev, View view )
					throws Exception {
		if( ! checkSaved( view ) ) { return; }

		Application app = view.getApplication();
		Document campaign = view.getDocument();

		// Must be stored before the import view is shown, because process reads it when the import
		// finishes.
		campaignDocument = campaign;
		ImportConfigContainer configs =
						( ImportConfigContainer ) app.getComponentOfType(ImportConfigContainer.class);
		Importer importer =
						( Importer ) app.getComponentOfType(Importer.class);
		ProviderContainer providerContainer =
						( ProviderContainer ) app.getComponentOfType(ProviderContainer.class);
		ImportView importView = new ImportView(
						app,
						configs,
						importer,
						providerContainer,
						this);
		app.show(importView);



	}


	public void createActions( ActionEvent ev, View view )
					throws Exception {
		if( ! checkSaved( view ) ) { return; }
		Application app = view.getApplication();
		Document campaign = view.getDocument();

		ValueList contacts = campaign.collectionValue("CampaignContacts");
		ValueList contactStates = campaign.collectionValue("ContactCampaignStates");

		// Stops with a message when there are no contacts, because the action dialog needs at
		// least one.
		if (contacts.size()<1) {
			String message = app.getCaption("Application", "Campaign has no contacts");
			view.showDialog(new ViewDialog((byte) 1, message, null));
			return;
		}

		View createActionsView = app.getViewManager().createView();
		String viewCaption = app.getCaption("Application", "Create campaign actions");
		createActionsView.setCaption(viewCaption);
		CreateActionsDialog.createActions(createActionsView, app, contacts, contactStates, null);
		createActionsView.setActionListener(this);
		app.showView(createActionsView);

	}

	public void createActionsEmployees( ActionEvent ev, View view )
					throws Exception {
		if( ! checkSaved( view ) ) { return; }
		Application app = view.getApplication();
		Document campaign = view.getDocument();


		ValueList contacts = campaign.collectionValue("CampaignContacts");


		if (contacts.size()<1) {
			String message = app.getCaption("Application", "Campaign has no contacts");
			view.showDialog(new ViewDialog((byte) 1, message, null));
			return;
		}

		View createActionsView = app.getViewManager().createView();
		String viewCaption = app.getCaption("Application", "Create campaign actions");
		createActionsView.setCaption(viewCaption);
		CreateActionsDialog.selectEmployees(createActionsView, app, contacts);
		createActionsView.setActionListener(this);
		app.showView(createActionsView);

	}

	public void oK (ActionEvent ev, View view)
		throws Exception
	{
		Application app = view.getApplication();
		Document dialogDocument = view.getDocument();

		String err = CreateActionsDialog.validateDialogData (dialogDocument, app);
		// A blank or whitespace-only error text counts as valid.
		if (err!=null && err.trim ().length ()>0) {
			view.showDialog (
				new ViewDialog ((byte) 1, err, null));
		}
		else {
			CollectionDocument ret = CreateActionsDialog.processActions (dialogDocument, app);
			app.show (ret);
		}

	}

	public void select (ActionEvent ev, View view)
			throws Exception
	{
		Application app = view.getApplication();
		Document dialogDocument = view.getDocument();
		ValueList employees = dialogDocument.collectionValue("Employees");
		// At least one employee must be chosen before actions are created for them.
		if (employees.size () < 1) {
			String message = app.getCaption("Warning", "At least one employee has to be selected");
			view.showDialog (
					new ViewDialog ((byte) 1, message, null));
			return;
		}


		ValueList contacts = dialogDocument.collectionValue("Contacts");

		View createActionsView = app.getViewManager().createView();
		String viewCaption = app.getCaption("Application", "Create campaign actions");
		createActionsView.setCaption(viewCaption);
		CreateActionsDialog.createActions(createActionsView, app, contacts, null, employees);
		createActionsView.setActionListener(this);
		app.showView(createActionsView);


	}

	/**
	 * Import callback. Only runs when imports are saved and a campaign was remembered. Imported
	 * Contacts and Customers are linked into CampaignContacts or CampaignCustomers, skipping links
	 * already present, so repeating an import adds no duplicates. Other document types are
	 * ignored. Save failures are logged, not thrown, because this method declares no checked
	 * exceptions.
	 */
	public void process( boolean saveImports,
					List<ImportResult> allResults )  {
		if( saveImports && campaignDocument != null ) {
			Application app = campaignDocument.getApplication();
			for( int i=0; i<allResults.size(); i++ ) {
				ImportResult result = allResults.get(i);
				Document newDoc = result.getDocument();
				Value newDocLink = new Value ( newDoc.createDocumentLink () );
				if( newDoc.getType().equals("Contact") ) {
					ValueList list = campaignDocument.collectionValue("CampaignContacts");
					if( ! list.contains(newDocLink) ) {
						list.add( newDocLink );
					}
				} else if( newDoc.getType().equals("Customer") ) {
					ValueList list = campaignDocument.collectionValue("CampaignCustomers");
					if( ! list.contains(newDocLink) ) {
						list.add( newDocLink );
					}
				}
			}

			try {
				campaignDocument.save(true, false);
			} catch( DatastoreException exc ) {
				app.log( exc );
			} catch( ApplicationException exc ) {
				app.log( exc );
			}
		}
	}

	public void newProject ( ActionEvent ev, View view )
			throws Exception {
		if( ! checkSaved( view ) ) { return; }
		Application app = view.getApplication();
		Document doc = view.getDocument();

		DateTime begin = null;
		DateTime end = null;
		String description = "";
		ValueList projectManagers = new ValueListImpl(app);

		Log log = null;

		log = new Log();

		Document newDocument = app.create("Project");

		if (doc.hasValue("ProjectManagers")) {
			if (doc.collectionValue("ProjectManagers").size() < 1)
				log.log(Log.WARNING, new LocalizedString("Validity", "No project manager selected"));
			else
				projectManagers = doc.collectionValue("ProjectManagers");
		}
		if (doc.hasValue("ProjectBegin"))
			if (!doc.getValue("ProjectBegin").isNull())
				begin = doc.dateValue("ProjectBegin");
			else
				log.log(Log.WARNING, new LocalizedString("Validity", "No begin date selected"));
		if (doc.hasValue("ProjectEnd"))
			if (!doc.getValue("ProjectEnd").isNull())
				end = doc.dateValue("ProjectEnd");
			else
				log.log(Log.WARNING, new LocalizedString("Validity", "No end date selected"));
		if (begin != null && end != null) {
			// Equal begin and end dates are rejected as well as reversed ones, because a compare
			// result of zero also fails.
			if (end.compare(begin) <= 0) {
				log.log(Log.WARNING, new LocalizedString("Validity", "Begin and End in wrong order"));
			}
		}
		if (doc.hasValue("ProjectName"))
			if (!doc.getValue("ProjectName").isNull())
				description = doc.stringValue("ProjectName");
			else
				log.log(Log.WARNING, new LocalizedString("Validity", "No description stated"));
		// The sales pipeline is linked only when the new project has that field and its
		// SetSalesPipelineByCreation property is true, defaulting to false ("0"). A source that
		// already has a Project yields a warning and blocks creation.
		if (doc.hasValue("Project") && newDocument.hasValue("SalesPipeline") &&
				newDocument.getProperty("SalesPipeline", "SetSalesPipelineByCreation", new Value ("0")).booleanValue()) {
			if (!doc.getValue("Project").isNull())
				log.log(Log.WARNING, BSM.local("Validity", "Project is already assigned"));
			else
				newDocument.setValue("SalesPipeline", doc.createDocumentLink());
		}

		// The log is never null here, so only its size decides. Any warning above aborts creation
		// and shows the collected warnings instead of partially filling the project.
		if (log == null || log.size() <= 0) {
			newDocument.setValue("ProjectManagers", projectManagers);
			newDocument.setValue("Description", description);
			newDocument.setValue("ProjectBeginDatePlanning", begin);
			newDocument.setValue("ProjectEndDatePlanning", end);
			if (doc.hasValue("Unit"))
				newDocument.setValue("Unit", doc.getValue("Unit"));
			if (doc.hasValue("Priority"))
				newDocument.setValue("Priority", doc.getValue("Priority"));
			if (doc.hasValue("Category"))
				newDocument.setValue("Category", doc.getValue("Category"));
			if (doc.hasValue("Category2"))
				newDocument.setValue("Category2", doc.getValue("Category2"));
			if (doc.hasValue("Category3"))
				newDocument.setValue("Category3", doc.getValue("Category3"));
			// From here on, fields are copied only when the new project also has them, so project
			// types without these fields are left unchanged.
			if (doc.hasValue("OrderResponsible") && newDocument.hasValue("OrderResponsible"))
				newDocument.setValue("OrderResponsible", doc.getValue("OrderResponsible"));
			if (doc.hasValue("ProjectTopic") && newDocument.hasValue("ProjectTopic"))
				newDocument.setValue("ProjectTopic", doc.getValue("ProjectTopic"));
			if (doc.hasValue("Technology") && newDocument.hasValue("Technology"))
				newDocument.setValue("Technology", doc.getValue("Technology"));
			if (doc.hasValue("MustProject") && newDocument.hasValue("MustProject"))
				newDocument.setValue("MustProject", doc.getValue("MustProject"));
			if (doc.hasValue("RevenueCollection") && newDocument.hasValue("RevenueCollection"))
				newDocument.setValue("RevenueCollection", doc.getValue("RevenueCollection"));
			if (doc.hasValue("Risk") && newDocument.hasValue("Risk"))
				newDocument.setValue("Risk", doc.getValue("Risk"));
			if (doc.hasValue("Customer") && newDocument.hasValue("Customer"))
				newDocument.setValue("Customer", doc.getValue("Customer"));
			if (doc.hasValue("Note") && newDocument.hasValue("Note"))
				newDocument.setValue("Note", doc.getValue("Note"));
			if (doc.hasValue("External") && newDocument.hasValue("External"))
				newDocument.setValue("External", doc.getValue("External"));
			if (doc.hasValue("Probability") && newDocument.hasValue("Probability"))
				newDocument.setValue("Probability", doc.getValue("Probability"));
			if (doc.hasValue("CostCenter") && newDocument.hasValue("CostCenter"))
				newDocument.setValue("CostCenter", doc.getValue("CostCenter"));
			// Saved before mail is built so the mail reference and display name refer to a stored
			// project.
			newDocument.save(true, false);
			app.show(newDocument);

			DirectoryService directoryService =
							( DirectoryService ) app.getComponentOfType(DirectoryService.class);

			Projectile projectile =
							( Projectile ) app.getComponentOfType(Projectile.class);

			PersistentMail mail =
							PersistentMail.createNew( app, (byte) 1, "DRAFTS" );

			LocalizedString messageText =
							new LocalizedString(
											"Application",
										"Project $0 has been created in which you are project manager",
									newDocument.getDisplayName(false));

			// get settings
			boolean sendProjectMailExternal = projectile.getSettings().getProjectFromSalesPipelineMailExternal();

			// fill recipients
			ValueList mailRecipients = new ValueListImpl(app);
			// Recipients come from the source document's ProjectManagers, not the copied list, so
			// an empty selection yields no mail at all.
			ValueList persons = doc.collectionValue("ProjectManagers");

			mailRecipients.add(persons, false, (byte) 1);

			if (mailRecipients.size() > 0) {
				String link = "";
				for( int i=0; i<mailRecipients.size(); i++ ) {
					Document address = null;
					DocumentLink addressLink = mailRecipients.get(i).documentLinkValue();
					// Access control is switched off on the link so the address can be read even
					// if the current user cannot see it. If it still cannot be loaded, the manager
					// falls back to an internal recipient.
					addressLink.setAccessControl(false);
					try {
						address = app.getDocument(addressLink);
					} catch( AccessException exc ) {
						// swallow
					} catch( DatastoreException exc ) {
						app.log( exc );
					}
					if( address != null ) {
						if( ! sendProjectMailExternal ) {
							mail.addRecipient(new EntityBasedInternalRecipient(
											app.getClientId(),
											directoryService,
											app.getAccessManager(),
											mailRecipients.get(i).documentLinkValue()));
						} else {
							// With external sending enabled, managers without an email address
							// still get an internal mail; only those with one receive an external
							// mail plus a link.
							if (address.getValue("Email").isNull()) {
								mail.addRecipient(
												new EntityBasedInternalRecipient(
																app.getClientId(),
																directoryService,
																app.getAccessManager(),
																mailRecipients.get(i).documentLinkValue()));
							} else {
								mail.addRecipient(
												new EntityBasedExternalRecipient(
																directoryService,
																app.getClientId(),
																mailRecipients.get(i).documentLinkValue()));
								String documentUrl =
												Server.getServer().createExternalDocumentURL(
																doc.getClientId(),
																doc.createDocumentLink());
								// Reassigned rather than appended, so the text carries a single
								// link block no matter how many external recipients there are.
								link = "<br>" + documentUrl;
								link = link + "<a href=\"" + documentUrl + "\">" + app.getCaption("System", "Link") + "</a>";
							}
						}
					}
					else {
						mail.addRecipient(
										new EntityBasedInternalRecipient(
														app.getClientId(),
														directoryService,
														app.getAccessManager(),
														mailRecipients.get(i).documentLinkValue()));
					}
				}
				mail.addReference(new DocumentLink(newDocument));
				mail.setSubject(app.getCaption("Application", "New project created") + ": " + newDocument.getDisplayName());
				mail.setText(messageText.toString(app) + link);
				MemoryLog sendLog = new MemoryLog( app );
				BsmMailer.getInstance().send( mail, sendLog );
				// Send errors are only logged; the project stays created.
				if( sendLog.hasErrors() ) {
					app.log( sendLog.toString(app) );
				}
			}
		}
		else {
			view.showLog(log, false);
		}

	}

	public void addContact(ActionEvent ev, View view) throws Exception {
		if( ! checkSaved( view ) ) { return; }
		Application app = view.getApplication();
		Document doc = view.getDocument();

		// Only unblocked contacts are offered for adding.
		Query q = Query.create("Contact");
		q.add(Query.exp("Blocked", "=", new Value (false)));
		ValueList contacts = app.perform(q).getCollection();

		// The dialog finds its list under this collection name, so the name here must match the
		// Collection property below.
		app.getCollectionManager().put("Campaign_AddContacts", contacts);

		Document dialogData = new Document(app);
		dialogData.addValue("Campaign", new Value (doc));
		dialogData.setProperty("Campaign", "Visible", false);
		dialogData.addValue("Add", new Value (true));
		dialogData.setProperty("Add", "Visible", false);
		dialogData.addValue("Contacts", new Value ((byte) 7));
		dialogData.setProperty("Contacts", "Collection", "Campaign_AddContacts");
		dialogData.setProperty("Contacts", "AllowedDocumentType", "Contact");
		dialogData.setProperty("Contacts", "DefaultExpanded", true);
		dialogData.setProperty("Contacts", "ShowCut", false);
		dialogData.setProperty("Contacts", "ShowCopy", false);
		dialogData.setProperty("Contacts", "ShowPaste", false);
		dialogData.setProperty("Contacts", "ShowReport", false);
		dialogData.setProperty("Contacts", "ShowNew", false);


		SimpleInputDialog dialog = new SimpleInputDialog(
						null,
						dialogData,
						this,
						"Contacts",
						"ManageContacts");

		app.show(dialog);

	}

	public void removeContact(ActionEvent ev, View view) throws Exception {
		if( ! checkSaved( view ) ) { return; }
		Application app = view.getApplication();
		Document doc = view.getDocument();

		// Removal offers only the campaign's current contacts, which is why Find is also hidden
		// here, unlike the add dialog.
		app.getCollectionManager().put("Campaign_RemoveContacts", doc.collectionValue("CampaignContacts"));

		Document dialogData = new Document(app);
		dialogData.addValue("Campaign", new Value (doc));
		dialogData.setProperty("Campaign", "Visible", false);
		dialogData.addValue("Add", new Value (false));
		dialogData.setProperty("Add", "Visible", false);
		dialogData.addValue("Contacts", new Value ((byte) 7));
		dialogData.setProperty("Contacts", "Collection", "Campaign_RemoveContacts");
		dialogData.setProperty("Contacts", "AllowedDocumentType", "Contact");
		dialogData.setProperty("Contacts", "DefaultExpanded", true);
		dialogData.setProperty("Contacts", "ShowCut", false);
		dialogData.setProperty("Contacts", "ShowCopy", false);
		dialogData.setProperty("Contacts", "ShowPaste", false);
		dialogData.setProperty("Contacts", "ShowFind", false);
		dialogData.setProperty("Contacts", "ShowReport", false);
		dialogData.setProperty("Contacts", "ShowNew", false);

		SimpleInputDialog dialog = new SimpleInputDialog(
						null,
						dialogData,
						this,
						"Contacts",
						"ManageContacts");

		app.show(dialog);

	}

	public void manageContactsOK(ActionEvent ev, View view) throws Exception {
		Application app = view.getApplication();
		Document dialogData = view.getDocument();

		Value vLink = dialogData.getValue("Campaign");
		Document campaign = app.load(vLink.documentLinkValue());

		String err = "";
		String err2 = "";

		ValueList contacts = dialogData.collectionValue("Contacts");
		for (Value v : contacts) {
			Document contact = app.load(v.documentLinkValue());

			// Add and remove share this handler; the hidden Add flag set by addContact or
			// removeContact decides the direction.
			if (dialogData.booleanValue("Add")) {
				if (!contact.collectionValue("Campaign").contains(vLink)) {
					contact.collectionValue("Campaign").add(campaign);
				} else {
					// Duplicates are not an error: the loop continues and the message is only
					// shown as a bubble after a successful run.
					err2 = app.getCaption("Warning", "One or more contacts have been added to campaign already and were ignored");
				}
			} else if (!dialogData.booleanValue("Add")) {
				if (contact.collectionValue("Campaign").contains(vLink)) {
					contact.collectionValue("Campaign").remove(vLink);
				}
			}
			// The first save runs with arguments different from the final save below; if it fails,
			// the validity comment is collected and the state synchronisation and second save are
			// skipped for this contact.
			if (!contact.save(false, true)) {
				app.log("could not save backlink to campaign, contact is invalid: " + campaign.getDisplayName(false));
				if (contact.getValidity() != null) {
					err = err + contact.getValidity().getComment(app.getLanguage()) + "\n";
				}
			} else {
				// Reloaded after the contact save so the campaign's ContactCampaignStates reflect
				// whatever the save changed on the campaign side before they are matched against
				// this contact.
				campaign.reload();
				if (dialogData.booleanValue("Add")) {
					for (Value s : campaign.collectionValue("ContactCampaignStates")) {
						Document state = app.load(s.documentLinkValue());
						if (state.documentLinkValue("Contact").equals(new DocumentLink(contact))) {
							if (!contact.collectionValue("ContactCampaignStates").contains(s)) {
								contact.collectionValue("ContactCampaignStates").add(s);
							}
						}
					}
				} else {// remove states pointing to non-existing docs
					// Iterates over a copy because entries are removed from the contact's live
					// list inside the loop; removing while iterating the live list directly would
					// disturb the iteration.
					ValueList states = new ValueList(contact.collectionValue("ContactCampaignStates"));
					for (Value s : states) {
						try {
							app.load(s.documentLinkValue());
						} catch (DataNotFoundException e) {
							// A state link whose document can no longer be loaded is dropped, so
							// the contact keeps no links to deleted campaign states.
							contact.collectionValue("ContactCampaignStates").remove(s);
						}
					}
				}
				contact.save(true, false);
			}
		}
		// The dialog stays open whenever any contact failed to save, even if others were saved, so
		// the user sees every collected validity comment.
		if (err.isEmpty()) {
			reloadCampaign(app, vLink);
			view.close();
			if (!err2.isEmpty()) {
				app.bubble(err2);
			}
		} else {
			view.showError(err);
			return;
		}
	}

	public void manageContactsCancel(ActionEvent ev, View view) throws Exception {
		Application app = view.getApplication();
		Document dialogData = view.getDocument();

		Value vLink = dialogData.getValue("Campaign");
		reloadCampaign(app, vLink);
		view.close();
	}

	private void reloadCampaign(Application app, Value vLink) throws DatastoreException {
		Set<View> vs = app.getViewManager().getViewsForDocument(vLink.documentLinkValue());
		// Only the first open view of the campaign is refreshed; other views of the same document
		// keep their old data.
		if (vs != null && vs.iterator().hasNext()) {
			View v = vs.iterator().next();
			v.getDocument().reload();
			v.redisplay(true);

		}
	}

	/**
	 * Resolves a stale in-memory campaign against the stored one. Only when both Action_AddContact
	 * and Action_RemoveContact properties are set and the stored ContactCampaignStates differ from
	 * the in-memory list, the three contact-related collections are overwritten with the stored
	 * values and false is returned. In every other case the document is left untouched and true is
	 * returned.
	 */
	public static boolean mergeCampaign (Document campaign)
		throws DataNotFoundException
	{
		Application app = campaign.getApplication();
		if (campaign.getProperty ("Action_AddContact")!=null
			&& campaign.getProperty ("Action_RemoveContact")!=null) {
			// someone has changed the contact lists - prevent this
			Document validCampaign = app.load (campaign.createDocumentLink ());
			ValueList l1 = campaign.collectionValue ("ContactCampaignStates");
			ValueList l2 = validCampaign.collectionValue ("ContactCampaignStates");
			// problem: if someone removes the states, are both lists empty?
			if (! l1.equals (l2)) {
				campaign.setValue (
					"CampaignContacts",
					validCampaign.getValue ("CampaignContacts"));
				campaign.setValue (
					"ContactCampaignStates",
					validCampaign.getValue ("ContactCampaignStates"));
				campaign.setValue (
					"CampaignCustomers",
					validCampaign.getValue ("CampaignCustomers"));
				return false;
			}
			else {
				// not changed
				return true;
			}
		}
		else {
			return true;
		}
	}

}
