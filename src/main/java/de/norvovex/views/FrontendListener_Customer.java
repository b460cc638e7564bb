package de.norvovex.views;

import com.infodesire.v20.BSM;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.background.task.PresentResultAction;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.FileServlet;
import com.infodesire.v20.gui.view.BorderView;
import com.infodesire.v20.gui.view.HtmlComponent;
import com.infodesire.v20.intro.base.StandardSearchAction;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.openoffice.pool.OOConnectionPool;
import com.infodesire.v20.openoffice.templating.TemplateProcessor;
import com.infodesire.v20.queue.Execution;
import com.infodesire.v20.queue.QueueUtils;
import com.infodesire.v20.queue.SimplePresentResultAction;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.autonumber.AutoNumberException;
import com.infodesire.v20.util.autonumber.NumberExceededException;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.modules.crm.ContactManager;
import de.norvovex.modules.datev.DatevException;
import de.norvovex.modules.datev.DatevExport;
import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.modules.productManagement.EnterTicketsView;
import de.norvovex.modules.vcard.VCardExport;
import de.norvovex.project.Customer;
import de.norvovex.project.printing.PrintTask;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectCreation.ProjectCreationView;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.CustomerExport;
import de.norvovex.util.sapexport.SAPExportCustomer;
import de.norvovex.util.sapexport.SAPExportResultType;
import de.norvovex.views.occupation.EditDocumentwiseOccupationsView;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

public class FrontendListener_Customer extends AbstractFrontendListener {

	@Override
	public void afterViewCreation(ActionEvent e, View view) {
		updateTicketList(view);
	}


	@Override
	public void afterTabChange(ActionEvent e, View view) {

	}


	@Override
	public void afterToolbarAction(ActionEvent e, View view) {
		updateTicketList(view);
	}


	/**
	 * The query lists every active occupation and turns the result into a generator form for this
	 * customer. The customer is stored in the application data as CurrentCustomer for the generate
	 * action to use.
	 */
	public void makeCustomerwiseOccupation(ActionEvent e, View view){
		if (checkSaved(view)){
			Application application = view.getApplication();
			Document customer = view.getDocument();
			Query q = new Query();
			q.setDocumentType("Occupation");
			q.add(Query.exp("ActiveOccupation", "=", new Value(true)));
			Sorting sorting = new Sorting();
			sorting.sort("Occupation", true);
			q.setSorting(sorting);
			CollectionDocument occupations = application.performQuery(q);
			occupations.setProperty("ShowSave", new Value("0"));
			occupations.setType("CustomerwiseOccupationGenerator");
			occupations.setProperty("Entries", "Action_GenerateCustomerwiseOccupation", new Value("actionEvent:GenerateCustomerwiseOccupation"));
			occupations.setValue("Name", customer.stringValue("Customer1"));
			occupations.setProperty("Name", "Enabled", new Value(false));
			occupations.setProperty("Entries", "ShowListTag", new Value(false));
			application.putData("CurrentCustomer", new DocumentLink(customer));
			// Values are set on the collection before it is put into the view, so the view
			// displays the disabled customer name and the hidden list tag.
			BorderView temp = new BorderView(application);
			temp.setDocument(occupations);
			temp.install((byte) 0, true, false);
			application.showView(temp);
		}
	}


	/**
	 * Same pattern as the occupation generator, based on active employees.
	 */
	public void makeCustomerwiseExternalPrice(ActionEvent e, View view){
		Application application = view.getApplication();
		Document customer = view.getDocument();
		if (checkSaved(view)){
			Query q = new Query();
			q.setDocumentType("Employee");
			q.add(Query.exp("Active", "=", new Value(true)));
			Sorting sorting = new Sorting();
			sorting.sort("Employee", true);
			q.setSorting(sorting);
			CollectionDocument employees = application.performQuery(q);
			employees.setProperty("ShowSave", new Value("0"));
			employees.setType("CustomerwiseExternalPriceGenerator");
			employees.setProperty("Entries", "Action_GenerateCustomerwiseExternalPrice", new Value("actionEvent:GenerateCustomerwiseExternalPrice"));
			employees.setValue("Name", customer.stringValue("Customer1"));
			employees.setProperty("Name", "Enabled", new Value(false));
			employees.setProperty("Entries", "ShowListTag", new Value(false));
			application.putData("CurrentCustomer", new DocumentLink(customer));
			BorderView temp = new BorderView(application);
			temp.setDocument(employees);
			temp.install((byte) 0, true, false);
			application.showView(temp);
		}

	}


	public void editCustomerwiseOccupations(ActionEvent e, View view){
		if (!checkSaved(view))
			return;
		Document document = view.getDocument();
		EditDocumentwiseOccupationsView editView = new EditDocumentwiseOccupationsView(document, true);
		editView.setup();
		document.getApplication().show(editView);
	}


	public void editCustomerwiseOccupationsInternal(ActionEvent e, View view){
		if (!checkSaved(view))
			return;
		Document document = view.getDocument();
		EditDocumentwiseOccupationsView editView = new EditDocumentwiseOccupationsView(document, false);
		editView.setup();
		document.getApplication().show(editView);
	}

	/**
	 * Creates a contacte and attach the customer number
	 * @param e
	 * @param view
	 * @throws ApplicationException
	 */
	public void addContact(ActionEvent e, View view) throws ApplicationException {
		Application application = view.getApplication();
		Document customer = view.getDocument();
		Document contact = application.createDocument("Contact");
		contact.setValue("Customer", new DocumentLink(customer));
		application.showDocument(contact);
	}
	
	/**
	 * Only checkNotNew is required here, so a changed but saved customer may be used. All resource
	 * items are listed, since there is no active filter.
	 */
	public void makeCustomerwiseResourceItem(ActionEvent e, View view) throws ApplicationException {
		
		Application application = view.getApplication();	
		Document customer = view.getDocument();
		if (checkNotNew(view)){
			Query q = new Query();
			q.setDocumentType("ResourceItem");
			Sorting sorting = new Sorting();
			sorting.sort("Resource", true);
			q.setSorting(sorting);
			CollectionDocument resourceItems = application.performQuery(q);
			resourceItems.setProperty("ShowSave", new Value("0"));
			resourceItems.setType("CustomerwiseResourceItemGenerator");
			resourceItems.setProperty("Entries", "Action_GenerateCustomerwiseResourceItem", new Value("actionEvent:GenerateCustomerwiseResourceItem"));
			resourceItems.setValue("Name", customer.stringValue("Customer1"));
			resourceItems.setProperty("Name", "Enabled", new Value(false));
			resourceItems.setProperty("Entries", "ShowListTag", new Value(false));
			application.putData("CurrentCustomer", new DocumentLink(customer));
			BorderView temp = new BorderView(application);
			temp.setDocument(resourceItems);
			temp.install((byte) 0, true, false);
			application.showView(temp);
		}
	}


	public void export(ActionEvent e, View view) throws ApplicationException {
		
		Application application = view.getApplication();
		Document customer = view.getDocument();
		
		CustomerExport customerExport = new CustomerExport(application);
		customerExport.writeFileHeader(customer);
		customerExport.writeFileData(customer);
	
	
		String printName = customerExport.filename;
		String path = FileServlet.getChartDownloadPath(
				(WebBasedApplication) application, printName);
		
		String link = " <a href=\"" + path + "\" target=\"_new\">"
				+ application.getCaption("Download File") + "</a>";

		// create the view and show it
		View temp = application.getViewManager().createView();
		// Component type 14 is cast to HtmlComponent so the download link can be shown as raw
		// HTML.
		ViewComponent component = temp.createViewComponent((byte) 14,
				"printable", 0, 0, 1, 1);
		((HtmlComponent) component).setRawHTML(link);
		application.showView(temp);
        
	}

	public void exportToSAP(ActionEvent e, View view) throws ApplicationException {
		Application application = view.getApplication();
		Document customer = view.getDocument();
		
	
		if (checkSaved(view)) {
			SAPExportCustomer export = new SAPExportCustomer(application, null, null);
			SAPExportResultType res = null;
			
			// Without a Debtor field nothing is exported. An empty debtor requests a new number
			// from SAP; a present one updates the existing record.
			if (customer.hasValue("Debtor") ) {
				if (customer.getValue("Debtor").isNull()) {
					res = export.getDebtorNumberForCustomer(customer);
				} else {
					res = export.updateCustomer(customer);
				}
				
				LocalizedString message = null;
				// res is only null when neither branch above ran, which the hasValue check rules
				// out.
				if (res.equals(SAPExportResultType.SUCCESS)) {
					message =  new LocalizedString("Application", "The customer is exported to receive a debtor number");
				} else if (res.equals(SAPExportResultType.LOCK)) {
					message =  new LocalizedString("Application", "No export to sap, because of pending last export");
				} else if (res.equals(SAPExportResultType.DUPLICATE)) {
					message =  new LocalizedString("Application", "Cannot export duplicates to sap");
				} else {
					message =  new LocalizedString("Application", "No export to sap, because an unexpected failure is occured. See log for more details");
				}
				view.showInfo(message);
			}	
		}
	
	}

	public void exportVCard(ActionEvent e, View view) throws ApplicationException {

		Application application = view.getApplication();
		Document customer = view.getDocument();
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		
		File file = VCardExport.exportContact(projectile, customer);
		
		if (file != null){
			 BSM.download( application, file);
		}
	}	
	

	public void printLetter(ActionEvent e, View view) throws ApplicationException {

		printLetterOrFax(e, view);

	}

	public void printFax(ActionEvent e, View view) throws ApplicationException {

		printLetterOrFax(e, view);
	}

	private void printLetterOrFax(ActionEvent e, View view){
		if (checkSaved(view)){
			
	        Application application = view.getApplication();
			Document customer = view.getDocument();
			Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
			// Printing needs the web file servlet for the download link, so other application
			// types return without doing anything.
			if (!(application instanceof WebBasedApplication))
				return;
			String name = customer.stringValue("ContactNumber");
			name = StringUtils.purifyFileName(name);
			String printFileName = projectile.getInvoicePath();
			String fileServlet = FileUtils.getUrlBase(application, true);
			new File(printFileName).mkdirs();
		    // The file name is built from the purified contact number, so printing again for the
		    // same customer overwrites the earlier letter or fax.
		    printFileName = printFileName + File.separator + "Letter_"+ name +".rtf";
			String type = "";
			// The type stays empty for any other action command; print then uses no letter
			// template and the download caption is looked up under an empty key.
			if (e.getActionCommand().equals("PrintLetter"))
				type="Letter";
			else if (e.getActionCommand().equals("PrintFax"))
				type="Fax";
		
		    print(printFileName, view.getDocument(), fileServlet + "?f=" + "$invoices/Letter_" + name, type);
			
		}
		
	}
	
	public void getCustomerwiseOccupations(ActionEvent e, View view) throws ApplicationException {
		if (checkNotNew(view)){
			Application application = view.getApplication();
			Document customer = view.getDocument();
			Query query = new Query();
			query.setDocumentType("CustomerwiseOccupation");
			query.addQueryExpression(new QueryExpression("Customer", (byte) 0, new Value( new DocumentLink(customer))));
			Sorting sorting = new Sorting();
			sorting.sort("Occupation", true);
			query.setSorting(sorting);
			CollectionDocument occupations = application.performQuery(query);
			occupations.setValue("Name", application.getCaption("Application", "CustomerwiseOccupations for") + " " + customer);
			application.showDocument(occupations);
		}
	}

	public void getCustomerwiseResourceItems(ActionEvent e, View view) throws ApplicationException {
		if (checkNotNew(view)){
			Application application = view.getApplication();
			Document customer = view.getDocument();
			Query query = new Query();
			query.setDocumentType("CustomerwiseResourceItem");
			query.addQueryExpression(new QueryExpression("Customer", (byte) 0, new Value( new DocumentLink(customer))));
			Sorting sorting = new Sorting();
			sorting.sort("ResourceItem", true);
			query.setSorting(sorting);
			CollectionDocument resourceItems = application.performQuery(query);
			resourceItems.setValue("Name", application.getCaption("Application", "CustomerwiseResourceItems for") + " " + customer);
			application.showDocument(resourceItems);
		}
	}
	
	
	public void getCustomerwiseExternalPrices(ActionEvent e, View view) throws ApplicationException {
		if (checkNotNew(view)){
			Application application = view.getApplication();
			Document customer = view.getDocument();
			Query query = new Query();
			query.setDocumentType("CustomerwiseExternalPrice");
			query.addQueryExpression(new QueryExpression("Customer", (byte) 0, new Value( new DocumentLink(customer))));
			Sorting sorting = new Sorting();
			sorting.sort("Employee", true);
			query.setSorting(sorting);
			CollectionDocument prices = application.performQuery(query);
			prices.setValue("Name", application.getCaption("Application", "CustomerwiseExternalPrices for") + " " + customer);
			application.showDocument(prices);
		}
	}

	
	public void exportToDatev(ActionEvent e, View view) throws ApplicationException, DatevException {
		
		if (checkSaved(view)){
			Application application = view.getApplication();
			Document customer = view.getDocument();
			Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
			// The export runs only when DATEV is enabled and a Datev customization exists;
			// otherwise nothing happens.
			if (DatevUtils.useDatev(projectile)) {
				Document datevConfig = projectile.getCustomization("Datev");
				if (datevConfig != null)
					DatevExport.dokumentBuchen(customer, false, false);

			}
		}
		
	}
	
	public void onConfirm_CreditorDebtor(ActionEvent e, View view) 
			throws ApplicationException, DatastoreException, AutoNumberException, NumberExceededException
	{
		Document customer = view.getDocument();
		// Only categories on the customer side get a debtor number and only supplier categories
		// get a creditor number. An existing number is never overwritten.
		if (!customer.getValue("Category").isNull()){
			if ((customer.stringValue("Category").equals("Customer") || 
				 customer.stringValue("Category").equals("Lead") ||
				 customer.stringValue("Category").equals("Lead - Partner"))
				 && customer.getValue("Debtor").isNull())
			{
				customer.autoNumber("Debtor");
			}
			if ((customer.stringValue("Category").equals("Supplier") || 
					 customer.stringValue("Category").equals("Lead - Supplier"))
					 && customer.getValue("Creditor").isNull())
				{
					customer.autoNumber("Creditor");
				}
		}
		
	}
	
	
	
	@SuppressWarnings("unchecked")
	
	public void passAddressToContact(ActionEvent e, View view) 
		throws ApplicationException, DatastoreException
	{
		Application application = view.getApplication();
		Document customer = view.getDocument();
		Value address = customer.getValue("Address");
		Value postalCode = customer.getValue("PostalCode");
		Value city = customer.getValue("City");
		Value country = customer.getValue("Country");
		Value phoneNumber = customer.getValue("PhoneNumber");
		ValueList contacts = customer.collectionValue("Contacts");
		for (int i = 0; i < contacts.size(); i++) {
			DocumentLink link = contacts.get(i).documentLinkValue();
			// Access control is turned off on the link so the contact can be loaded even when the
			// current user may not read it. A contact that still cannot be loaded is skipped.
			link.setAccessControl(false);
			Document contactDoc = null;
			try {
				contactDoc = application.getDocument(link);
			} catch(AccessException ex) {
			} catch(DatastoreException ex) {
				application.log(ex);
			}
			if (contactDoc != null) {
				// Contacts with a UseCustomerAddress field are updated only when it is set, and
				// they also receive the phone number. Contacts without the field always take the
				// address but not the phone.
				if (contactDoc.hasValue("UseCustomerAddress")){
					if (contactDoc.booleanValue("UseCustomerAddress")){
						contactDoc.setValue("Address", address);
						contactDoc.setValue("PostalCode", postalCode);
						contactDoc.setValue("City", city);
						contactDoc.setValue("Country", country);
						contactDoc.setValue("PhoneNumber2", phoneNumber);
						contactDoc.save(true);
					}
				} else {
					contactDoc.setValue("Address", address);
					contactDoc.setValue("PostalCode", postalCode);
					contactDoc.setValue("City", city);
					contactDoc.setValue("Country", country);
					contactDoc.save(true);
				}
			}
		}
	}
	
	public void createCustomerInvoiceWithSubProjects(ActionEvent event, View view) throws ApplicationException, DatastoreException {
		createCustomerInvoice(event, view, true);	
	}
	
	public void createCustomerInvoice(ActionEvent event, View view) throws ApplicationException, DatastoreException {
		createCustomerInvoice(event, view, false);	
	}

	@SuppressWarnings("unchecked")
	public void createCustomerInvoice(ActionEvent event, View view, boolean withSubProjects) throws ApplicationException, DatastoreException {
		
		Application application = view.getApplication();
		Document customer = view.getDocument();
		
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
		Collection activeStates = projectWorkflowConfig.getActiveStates();
		
		//Query erstellen
		Query query = new Query();  //Fuellt "query" mit den gesuchten "Items"
		query.setDocumentType("Project");
		// Access control is turned off for this query so that every project of the customer is
		// listed, not only those the current user may read.
		query.setAccessControl(false);
		if (!withSubProjects){
			// Without sub-projects only top-level projects match, those with an empty
			// ParentProject.
			query.add(Query.exp("ParentProject","=", new Value("")));
		}	
		query.add(Query.exp("Customer", "=", new Value(customer.createDocumentLink())));
		
		// One expression is built per active workflow state. The false flag on the group joins
		// them with OR, so a project matches when it is in any active state.
		QueryExpression[] activeExp = new QueryExpression[activeStates.size()]; 
		int expIndex = 0;
		for(Iterator iterator = activeStates.iterator(); iterator.hasNext();){
			activeExp[expIndex] = new QueryExpression(Query.exp("Active", "=", (Value)iterator.next()));
			expIndex++;
		}
	
		query.add(new QueryExpression(false, activeExp));
		
		CollectionDocument projects = application.perform(query);

		// With no matching projects no dialog is shown and the action ends without a message.
		if (projects.getDocumentCount() > 0){
			Document projectData = new Document(application);
			try {
				projectData.addValue("Projects", new Value((byte) 7), false);
					projectData.setProperty("Projects", "Type", "COLLECTION");
					projectData.setProperty("Projects", "ShowListTag", "1");
					projectData.setValue("Projects", projects.getCollection());
				projectData.addValue("Customer", new Value(customer.createDocumentLink()), false);
					projectData.setProperty("Customer", "Visible", "0");
				DocumentTemplate ciTemplate = application.getTemplate("CustomerInvoice");
				if (ciTemplate.hasValue("Unit")){
					projectData.addValue("Unit", new Value((byte) 8), false);
					projectData.setProperty("Unit", "Query", "Units");
					projectData.setProperty("Unit", "Hierarchy2", "Unit.ParentUnit");
				}
			} catch (DuplicateValueException ex) {
				
			}
			String dialogName = null;
			application.show(new SimpleInputDialog(dialogName, projectData, new ExtendedActionListener(){
	
				public void actionPerformed(ActionEvent actionEvent) throws Exception {
					View view = (View)actionEvent.getSource();
					Application application = view.getApplication();
					
					if (actionEvent.getActionCommand().equals("OK")) { //Pressing "OK" 
	                
						Document dialogData = view.getDocument();
						ValueList selectedProjects = dialogData.collectionValue("Projects").getSelected();
						
						if (selectedProjects.size() > 0) {
							Document customerInvoiceDoc = application.create("CustomerInvoice");
								customerInvoiceDoc.setValue("Customer", dialogData.getValue("Customer"));
								if (dialogData.hasValue("Unit") && customerInvoiceDoc.hasValue("Unit"))
									customerInvoiceDoc.setValue("Unit", dialogData.getValue("Unit"));
							// The customer invoice is numbered and saved before the headers are
							// created, because each InvoiceHeader links to it and must point at a
							// stored document.
							customerInvoiceDoc.autoNumber("CustomerInvoice");
							customerInvoiceDoc.save(true);
								
							for (int i = 0; i < selectedProjects.size(); i++){
								Document projectDoc = application.getDocument(selectedProjects.get(i).documentLinkValue());
								
								Document newInvoiceDoc = application.create("InvoiceHeader");
								newInvoiceDoc.setValue("Project", projectDoc.createDocumentLink());
								newInvoiceDoc.setValue("CustomerInvoice", customerInvoiceDoc.createDocumentLink());
								newInvoiceDoc.save(true);
								
								customerInvoiceDoc.collectionValue("Invoices").add(new Value(newInvoiceDoc.createDocumentLink()));
							}
							// Saved a second time so that the Invoices collection filled in the
							// loop is stored.
							customerInvoiceDoc.save(true);
							application.close(view);
							application.show(customerInvoiceDoc);	
						}
						
						else{
							// The dialog stays open so the user can select at least one project
							// and press OK again.
							view.showWarning(Phrase.pleaseSelect(BSM.name("Project")));
							return;
						}
					} 
					else {
						application.close(view);
					}	
				}		
				
			}));
		}
	}
	
	public void newSupplierContract(ActionEvent e, View view){
		if (!checkSaved(view))
			return;
		Document customer = view.getDocument();
		Application application = customer.getApplication();
		if ( customer.hasValue("Category") && 
				(customer.getValue("Category").toString().equals("Supplier") ||
						customer.getValue("Category").toString().equals("Customer - Supplier") ||
						customer.getValue("Category").toString().equals("Supplier - Partner") ||
						customer.getValue("Category").toString().equals("Lead - Supplier") )){
		Document newSupplierContract = application.createDocument("SupplierContract");
		newSupplierContract.setValue("Customer", new Value(customer.createDocumentLink()) );
		try {
			application.showDocument(newSupplierContract);
		} catch (ApplicationException e1) {
			application.log(e1);
		}
		} else {
			view.showError(new LocalizedString("Phrases", 
					"The $0 is not a $1", application.getCaption("Document", "Customer"), application.getCaption("Document", "Supplier")
					));
		}
	}
	
	public void showCustomerInvoices(ActionEvent event, View view) 
		throws ApplicationException, DatastoreException
	{
		Application application = view.getApplication();
		Document customer = view.getDocument();
		
		Query query = new Query();
		query.setDocumentType("CustomerInvoice");
		query.add(Query.exp("Customer", "=", new Value(customer.createDocumentLink())));
		CollectionDocument result = application.performQuery(query);
		application.show(StandardSearchAction.standardSearchResult(application, result));
	}

	
	public void makeCustomerwiseTicket(ActionEvent event, View view) 
						throws ApplicationException, DatastoreException
	{
		Application application = view.getApplication();
		Document customer = view.getDocument();
		
      // create a new ticket and associate it with the customer
        Document ticket = application.createDocument("Ticket");
        // The ticket is shown before the customer link is set, so the link is filled in on the
        // displayed document.
        application.show(ticket);
        ticket.setValue("Customer", new DocumentLink(customer));
	
	}
	
	public void ticketQuickEdit(ActionEvent event, View view) 
		throws ApplicationException, DatastoreException{
		
		Application application = view.getApplication();
		Document customer = view.getDocument();
				
		application.showView(new EnterTicketsView(application, new DocumentLink(customer)));
			
	}
	
	public void showContactManager(ActionEvent event, View view) {
		Document customer = view.getDocument();
		ContactManager.showFor(customer);
	}
	
	/**
	 * Updates the ticket list
	 * @param view
	 */
		public static void updateTicketList(View view) {
		Application application = view.getApplication();
		Document customer = view.getDocument();
		
		// Only customer views whose template has a CustomerTickets field get the list; for all
		// others this method does nothing.
		if (customer.hasValue("CustomerTickets")) {
			
			// The document state is saved here and restored in the finally block, so filling
			// CustomerTickets from a query does not leave the customer marked as modified, even
			// when the query or redisplay throws.
			byte state = customer.getState();
			try {
				Query query = new Query();
				query.setDocumentType("Ticket");
				query.add(Query.exp("Customer", "=", new Value(customer.createDocumentLink())));
				CollectionDocument tickets = application.performQuery(query);
				ValueList collection = tickets.getCollection();
				customer.setValue("CustomerTickets", collection);
				view.redisplay();  // redisplay the view, to show the contents (links)
			} finally {
				customer.setState(state);
			}
		}
	}
	
	
	
	private void print(String file, Document customerDoc, String link, String type){
	    Application application = customerDoc.getApplication();
	    Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);

	    try {
	        // The customer is reloaded so the letter uses the stored values rather than unsaved
	        // edits in the view; a missing document is rethrown unchecked.
	        customerDoc = application.load(new DocumentLink(customerDoc));
	    } catch (DataNotFoundException ex) {
	        throw new RuntimeException(ex);
	    }

	    PrintingSettings settings = projectile.getPrintingSettings();
        boolean useOpenOffice = settings.getEnableOpenOffice();

	    File openOfficeTemplate = null;
	    if (useOpenOffice){
	        String openOfficeTemplateFileName = settings.getOOCustomerLetterTemplate();
	        if (!StringUtils.isEmpty( openOfficeTemplateFileName )){
	            openOfficeTemplate = new File(Fullname.fullname(settings.getOOTemplateDir() + "/" + openOfficeTemplateFileName));
	            // OpenOffice is used only when a template name is configured and the file exists;
	            // otherwise the old RTF template is used.
	            useOpenOffice = openOfficeTemplate.exists();
	         } else {
	            useOpenOffice = false;
	         }
	    } 
        
        String letterTemplate = "";
        if (type.equals("Letter")){
            letterTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("LetterTemplate").stringValue();
        } else if (type.equals("Fax")){
            letterTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("FaxTemplate").stringValue();
        }
	    TemplateReplacer template = null;
        if (useOpenOffice){
            template = new TemplateReplacer(customerDoc);
        } else {
            template = new TemplateReplacer(letterTemplate);
        }
	    	    	    
	    // values
	    String newLine = "\\line ";
        if (useOpenOffice){
            newLine = "\n";
        }
	    String firmLine = null;
	    String streetLine = null;
	    String cityLine = null;
	    String postalLine = null;
	    String fax = null;

	    if (customerDoc != null) {
	        Value temp = customerDoc.getValue("Customer1");
	        if (!temp.isNull()){
	        	// A blank first name line leaves firmLine null, and lines from Customer2 and
	        	// Customer3 are then appended to the text "null".
	        	if (!(temp.stringValue().trim()).equals("")){
	        		firmLine = temp.stringValue();
	        	}
		        
		        temp = customerDoc.getValue("Customer2");
		        if (!temp.isNull() && (!(temp.stringValue().trim()).equals("")))
		            firmLine = firmLine + newLine + temp.stringValue();
	
		        temp = customerDoc.getValue("Customer3");
		        if (!temp.isNull() && (!(temp.stringValue().trim()).equals("")))
		            firmLine = firmLine + newLine + temp.stringValue();
	
		        // These checks are always true here because the lines start as null; a value is
		        // filled only when the field is not null.
		        if (streetLine == null){
		            temp = customerDoc.getValue("Address");
		            if (!temp.isNull())
		                streetLine = temp.stringValue();
		        }
	
		        if (postalLine == null){
		            temp = customerDoc.getValue("PostalCode");
		            if (!temp.isNull())
		                postalLine = temp.stringValue().trim();
		        }
	
		        if (cityLine == null){
		            temp = customerDoc.getValue("City");
		            if (!temp.isNull())
		                cityLine = temp.stringValue();
		            else
		                cityLine = null;
		        }
		        
		        temp = customerDoc.getValue("FaxNumber");
		        if (!temp.isNull()){
		            if (!(temp.stringValue().trim()).equals(""))
		                fax = temp.stringValue();            
		        }
		    	else{
		            fax = null;
		        }	        
	        }	        	        	        
	    }


	    // perform the replacement (most values are read from the global configuration parameter table)
	    template.replace("Datum", application.now().getDateString());
	    template.replace("DatumFormatiert", formatDate(application.now()));
	
	    String function = "";
	    Document user = projectile.getUser();
	    if (user != null) {
	        template.replace("Mitarbeiter", user.getDisplayName(false));
	        Value temp = user.hasValue("ShortSign") ? user.getValue("ShortSign") : null;
	        if (temp != null && !temp.isNull())
	            template.replace("MitarbeiterKuerzel", temp.stringValue());
	        if (user.hasValue("Function") && !user.getValue("Function").isNull())
	            function = user.stringValue("Function");
	    }
	    template.replace("Funktion", function);

	    if (firmLine != null)
	        template.replace("Kunde", firmLine);
	    if (streetLine != null)
	        template.replace("Strasse", streetLine);
	    if (postalLine != null)
	        template.replace("PLZ", postalLine);
	    if (cityLine != null)
	        template.replace("Ort", cityLine);
	    
	    if (fax != null)
	        template.replace("Fax", fax);

	    // print
	    EasyFile printFile = new EasyFile( new File(file) );
	    OOFilters.Format outputFormat;
	    if (settings.getOutputFormatLetter() != null)
	    	outputFormat = settings.getOutputFormatLetter();
	    else
	    	outputFormat = settings.getOutputFormat();

	    String extension = OOFilters.getExtension(outputFormat);

	    if (useOpenOffice) { // openoffice template
	        printFile.setExtension(extension);
	        // The print is queued to a worker only when the system property bsm.openoffice.queue
	        // is true. The task uses the default language when one is set, otherwise the current
	        // one.
	        if (Value.toBoolean(System.getProperty("bsm.openoffice.queue", "false"))){
	            String language = application.getLanguage();
	            String defaultLanguage = (String)application.getData("DefaultLanguage");
	            if (defaultLanguage != null)
                    application.setLanguage( defaultLanguage );

                //Worker Queue
                class PresentPrintResult extends SimplePresentResultAction {
                   
					private static final long serialVersionUID = 1L;
					private TemplateReplacer template;
                    private EasyFile printFile;
                    private String type;
                    
                    public PresentPrintResult(TemplateReplacer template, EasyFile printFile, String type){
                        super(Loc.untranslated("Print Customer"));
                        this.template = template;
                        this.printFile = printFile;
                        this.type = type;
                    }

                    @Override
                    public void perform(Application application){
                    	printFinished(application, template, printFile, type);
                    }

                }

                PresentResultAction presentResultAction = new PresentPrintResult(template, printFile, type);
                PrintTask printTask = new PrintTask(application.getClientId(), application.getUserId(), null,
                        presentResultAction, template, openOfficeTemplate, printFile, outputFormat, defaultLanguage != null ? defaultLanguage : language, false);
                application.setLanguage( language );

                try{
                    QueueUtils.performTask((WebBasedApplication)application, printTask, new Execution() );
                }catch(Exception ex){
                    // The downloads are shown by the result action when the task ends, so a
                    // failure here only reports the error.
                    application.show(ex);
                }                
                
	        } else { // processing is done locally
	        	OOConnectionPool connectionPool = (OOConnectionPool)application.getComponentOfType(OOConnectionPool.class);
	            TemplateProcessor ooTemplate = new TemplateProcessor();
	            ooTemplate.replace(application, connectionPool, template, openOfficeTemplate, printFile, outputFormat);
	            printFinished(application, template, printFile, type);	            
	        }
	    } else { // old template
	        template.print( printFile, link );
            // The replacer is finalized only after the file has been written, since print still
            // reads from it.
            template.finalize();
            printFinished(application, template, printFile, type);
	    }
	}

	private void printFinished(Application application, TemplateReplacer template, EasyFile printFile, String type){

	    // show download section
	    DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
	    fileset.add( printFile.getFileName() );
	    
	    FilesetView filesetView =
	        new FilesetView( application, application.getCaption("Application", type), fileset, "_new" );
	    application.show( filesetView );
	}

	/**
	 * Formatiert das übergebene Datum in einen String des Formats "23. April 2012"
	 *
	 * @param date Das zu formatierende Datum
	 * @return 		Das in einen String formatierte Datum
	 */
	private static String formatDate(DateTime date) {
		String formatedDate = "";
		DateTime rawDate = new DateTime(date);
		
		String tag = (new Value(rawDate.get(Calendar.DATE))).toString();
		String jahr = (new Value(rawDate.get(Calendar.YEAR))).toString();
		String monat = "";
		int monatInt = rawDate.get(Calendar.MONTH);
		if (monatInt == 0) {
			monat = "Januar";
		} else if (monatInt == 1) {
			monat = "Februar";
		} else if (monatInt == 2) {
			monat = "März";
		} else if (monatInt == 3) {
			monat = "April";
		} else if (monatInt == 4) {
			monat = "Mai";
		} else if (monatInt == 5) {
			monat = "Juni";
		} else if (monatInt == 6) {
			monat = "Juli";
		} else if (monatInt == 7) {
			monat = "August";
		} else if (monatInt == 8) {
			monat = "September";
		} else if (monatInt == 9) {
			monat = "Oktober";
		} else if (monatInt == 10) {
			monat = "November";
		} else if (monatInt == 11) {
			monat = "Dezember";
		}
		
		
		formatedDate = tag + ". " + monat + " " + jahr;
		
		
		return formatedDate;
	}

	/**
	 * Lets the contacts of the customer inherit the customer's address
	 * @param e
	 * @param view
	 * @throws Exception
	 */
	public void contactsInheritAddress(ActionEvent e, View view) throws Exception {
		Document customer = view.getDocument();
		Customer.contactsInheritAddress(customer, "Contacts");
		view.getApplication().removeData("CustomerChangedAddress");
	}



	/**
	 * Toggles the CustomerChecked field between "checked" and "unchecked"
	 *
	 * @param e
	 * @param view
	 */
	public void setCustomerChecked(ActionEvent e, View view) {
		if (!checkSaved(view))
			return;
			Document customer = view.getDocument();

			// Any value other than "unchecked", including an empty one, becomes "unchecked".
			if (customer.hasValue("CustomerChecked")){
				if ("unchecked".equals(customer.getValue("CustomerChecked").stringValue())){
					customer.setValue("CustomerChecked", "checked");
				}
				else {
					customer.setValue("CustomerChecked", "unchecked");
				}
			}
	}


	/**
	 * Shows the project creation view
	 * @param e
	 * @param view
	 */
	public void createProject(ActionEvent e, View view) {
		if (!checkSaved(view))
			return;
		ProjectCreationView.callWithContext(view);
	}


	/**
	 * Call the alerting for creditor and debtor
	 * @param e
	 * @param view
	 */
	public void alterDebtorCreditor(ActionEvent e, View view) throws Exception{
		Document customer = view.getDocument();
		alterDebtorCreditor(customer);
	}


	/**
	 * Displays the dialog for creditor/debtor
	 * @param customer
	 */
	private void alterDebtorCreditor(Document customer) {
		Application application = customer.getApplication();
		Document dialogData = new Document(application);
			try {
				// The dialog fields start from the customer's current numbers so the user edits
				// them rather than typing them again.
				dialogData.addValue("Debtor", customer.get("Debtor"), false);
				dialogData.addValue("Creditor", customer.get("Creditor"), false);
			} catch (DuplicateValueException ex) {
				application.log(ex);
			}

			class CreditorDebtorListener implements ExtendedActionListener{

				private Document customer;

				public CreditorDebtorListener(Document customer){
					this.customer = customer;
				}

				public void actionPerformed(ActionEvent actionEvent) throws Exception{

					View view = (View)actionEvent.getSource();
					Application application = view.getApplication();
					if( actionEvent.getActionCommand().equals("OK")){ //Pressing "OK"

						Document dialogData = view.getDocument();
						customer.setValue("Debtor", dialogData.getValue("Debtor"));
						customer.setValue("Creditor", dialogData.getValue("Creditor"));

						// The new numbers are copied over as entered, even when they are empty.
						// The confirmation appears in the view that is current after the dialog
						// closes.
						customer.save(true, false);
						application.close(view);
						application.getCurrentView().showMessage(application.getCaption("Document", "Debtor") + " = " + dialogData.getValue("Debtor") + "<br> " + application.getCaption("Document", "Creditor") + " = " + dialogData.getValue("Creditor"));
					}
				else{
					application.close(view);
				}
			}
		}

		application.show( new SimpleInputDialog(
			application.getCaption("Action", "AlterDebtorCreditor"),
			dialogData,
			new CreditorDebtorListener(customer)
		));
	}

	/**
	 * Toggles the blocked-state of the customer only.
	 * Proceed without creating a subwindow.
	 * @param e
	 * @param view
	 * @throws Exception
	 */
	public void toggleBlocked(ActionEvent e, View view) throws Exception{
		Document customer = view.getDocument();
		if (!checkSaved(view))
			return;
		if (customer.hasValue("Blocked")){
			customer.setValue("Blocked", new Value(!customer.booleanValue("Blocked")));
			// Rights are refreshed after the save because the blocked flag changes what users may
			// access.
			customer.save(true);
			customer.rightsChanged();
		}
	}

	/**
	 * Asks whether the blocked-state should be toggled for the sub-documents too
	 * or for the customer only.
	 * @param e
	 * @param view
	 * @throws Exception
	 */
	public void toggleBlocked2(ActionEvent e, View view) throws Exception{
		Application application = view.getApplication();
		Document customer = view.getDocument();
		String [] options = new String [2];
		options[0] = "actionEvent:toggleSubdocuments";
		options[1] = "actionEvent:toggleBlocked";
		// Both dialog buttons map to actions: yes runs toggleSubdocuments, no runs toggleBlocked.
		// Only the question text depends on the current Blocked state.
		if(customer.getValue("Blocked").booleanValue() == false ){
			view.showDialog( new ViewDialog((byte) 4,
						application.getCaption("Document", "BlockAllSubdocuments"),
						null, options,
						ViewDialog.yesNoCaptions(application)));

		}else {
			view.showDialog( new ViewDialog((byte) 4,
					application.getCaption("Document", "UnblockAllSubcustomer"),
					null, options,
					ViewDialog.yesNoCaptions(application)));
		}
	}

	/**
	 * Toggles blocked state of all sub-docuemnts
	 * @param e
	 * @param view
	 * @throws Exception
	 */
	public void toggleSubdocuments(ActionEvent e, View view) throws Exception{
		Document customer = view.getDocument();
		Application application = view.getApplication();
		// The sub-customer and contact lists are gathered before the saved check, so a missing
		// document makes the action fail even when the view is unsaved.
		ValueList subCustomers = getSubCustomers(customer);
		ValueList contacts = getContactsForCustomerHierarchy(customer, new ValueList());
		ValueList subContacts = Customer.loadContactsBelowCustomerHierarchy(customer, "Contacts");
		if (!checkSaved(view))
			return;
		//Contacts and Customers are toggled individually:
		//Subcustomer and Contact are updated if availible and then the Custumer element
		if (customer.hasValue("Blocked")){
			// The customer's own flag is flipped, and its contacts and all sub-contacts are
			// set to the customer's new state.
			customer.setValue("Blocked", new Value(!customer.booleanValue("Blocked")));
			if (customer.hasValue("Contacts") && !customer.getValue("Contacts").isNull()){
				for (int j = 0; j < contacts.size(); j++) {
					Document contact = application.load( contacts.get(j).documentLinkValue());
					if (contact.hasValue("Blocked")){
						contact.setValue("Blocked", customer.booleanValue("Blocked"));
						contact.save(true);
						contact.rightsChanged();
					}
				}
			}

			// The customer is saved and its rights refreshed only after its contacts, so the
			// contact changes exist before the customer's new state takes effect.
			customer.save(true);
			customer.rightsChanged();
		}

		if (customer.hasValue("SubCustomers") && !customer.getValue("SubCustomers").isNull()){
			for (int i = 0; i < subCustomers.size(); i++) {
				Document subCustomer = application.load( subCustomers.get(i).documentLinkValue());
				// Each sub-customer is flipped on its own, so sub-customers that were out of step
				// with the parent stay out of step.
				subCustomer.setValue("Blocked", new Value(!subCustomer.booleanValue("Blocked")));
				subCustomer.save(true);
				subCustomer.rightsChanged();

			}

			if (subContacts != null){
				for (int ii = 0; ii < subContacts.size(); ii++) {
					Document subContact = application.load(subContacts.get(ii).documentLinkValue());
					subContact.setValue("Blocked", customer.booleanValue("Blocked"));
					subContact.save(true);
					subContact.rightsChanged();
				}
			}

		}

	}
	
	/**
	 * Lookup all contacts of customer hierarchy
	 * @param customer
	 * @param resolvedCustomers
	 */
	private static ValueList getContactsForCustomerHierarchy(Document customer, ValueList resolvedCustomers) {
		Application application = customer.getApplication();
		ValueList result = new ValueListImpl();
		ValueList contacts = customer.collectionValue("Contacts");

		try {
			for (int i = 0; i < contacts.size(); i++) {
				DocumentLink contactLink = contacts.get(i).documentLinkValue();
				@SuppressWarnings("unused")  // force the contact object to be loaded so it is available in the browser
				Document contact = application.load(contactLink);
				result.add(contactLink);
			}
			
			// add child contacts
			resolvedCustomers.add(customer.getId().toString());
			ValueList subCustomers = new ValueListImpl(application);
			if (customer.hasValue("SubCustomers"))
				subCustomers = customer.collectionValue("SubCustomers");
			for (int i = 0; i < subCustomers.size(); i++) {
				
				// check for cyclic referenced customers
				DocumentLink subCustomerLink = subCustomers.get(i).documentLinkValue();
				// The ids of customers already visited are kept in resolvedCustomers, so a
				// sub-customer that points back up the hierarchy is skipped instead of recursing
				// without end.
				if (!resolvedCustomers.contains(new Value(subCustomerLink.getId().toString())) ) {
					
					// load and process customer
					Document subCustomer = application.load(subCustomerLink);
					result.add(getContactsForCustomerHierarchy(subCustomer, resolvedCustomers), false, (byte) 1);
				}
			}
		} catch (DataNotFoundException e) {
			application.log(e);
		}

		return result;
	}


	/**
	 * Bestimmt alle Subkunden einer Subkundenhierarchie.
	 * @param customer
	 * @return
	 * @throws DataNotFoundException
	 */
	private static ValueList getSubCustomers(Document customer) throws DataNotFoundException {
		return getSubCustomers(customer, new ValueListImpl());
	}

	/**
	 * Collects the sub-customers below customer, skipping those whose ids are in resolvedCustomers.
	 */
	private static ValueList getSubCustomers(Document customer, ValueList resolvedCustomers) throws DataNotFoundException {
			Application application = customer.getApplication();
			ValueList result = new ValueListImpl();
			ValueList subCust = customer.collectionValue("SubCustomers");
			resolvedCustomers.add(customer.getId().toString());
			// Sub-customers are collected depth first and each direct sub-customer is appended
			// after its own descendants. Customers already visited are skipped, so a cyclic
			// SubCustomers reference ends.
			for (int j = 0; j < subCust.size(); j++) {
				DocumentLink subCustLink = subCust.get(j).documentLinkValue();
				if (resolvedCustomers.contains(new Value(subCustLink.getId().toString())))
					continue;
				Document subCustDoc = application.load( subCustLink);
				if (subCustDoc.hasValue("SubCustomers")){
					// The recursive result is added once for the child's whole subtree.
					result.add(getSubCustomers( subCustDoc, resolvedCustomers ), false, (byte) 1);
				}
				result.add(subCustLink);
			}
			return result;
		
		
	}

	/**
	 * Splits a part of the volume of sales off an existing sales pipeline
	 * into a new sales pipeline of the customer
	 * @param e
	 * @param view
	 */
	public void createNewProspectiveProject(ActionEvent e, View view) {
		if (!checkSaved(view))
			return;
		Application application = view.getApplication();
		Document document = view.getDocument();
		Document data = new Document(application);
		data.addValue("Customer", new Value(document));
		data.setProperty("Customer", "Enabled", "0");
		data.addValue("SalesPipeline", new Value((byte) 8));
		data.setProperty("SalesPipeline", "Query", "CustomerSalesPipelines");
		data.setProperty("SalesPipeline", "OnConfirm", "actionEvent:OnConfirm_SalesPipeline");
		data.setProperty("SalesPipeline", "ShowNew", "0");
		data.setProperty("SalesPipeline", "ShowPaste", "0");
		data.setProperty("SalesPipeline", "ShowRemove", "0");
		data.addValue("VolumeOfSales", new Value((byte) 2));
		data.setProperty("VolumeOfSales", "Enabled", "0");
		data.setProperty("VolumeOfSales", "SubType", "MONEY");
		data.addValue("NewDescription", new Value((byte) 0));
		data.setProperty("NewDescription", "Size", "100");
		data.addValue("NewVolumeOfSales", new Value((byte) 2));
		data.setProperty("NewVolumeOfSales", "SubType", "MONEY");
		data.addValue("NewNote", new Value((byte) 0));
		data.setProperty("NewNote", "Size", "500");
		application.show(new SimpleInputDialog(null, data, new ExtendedActionListener(){

			public void actionPerformed(ActionEvent actionEvent) throws Exception {
				View view = (View)actionEvent.getSource();
				Application application = view.getApplication();
				Document data = view.getDocument();
				// This command comes from the OnConfirm property of the SalesPipeline field and
				// copies the chosen pipeline's volume into the read-only VolumeOfSales field for
				// display.
				if (actionEvent.getActionCommand().equals("OnConfirm_SalesPipeline")) {
					data.setValue("VolumeOfSales", data.getLinked("SalesPipeline.VolumeOfSales"));
				}
				else if (actionEvent.getActionCommand().equals("OK")) { //Pressing "OK"
					String message = "";
					String[] fields = {"SalesPipeline", "NewDescription", "NewVolumeOfSales"};
					for (String field : fields) {
						if (data.getValue(field).isNull())
							message = message + Phrase.mustNotBeEmpty(Loc.name(field).toString(application)).toString(application) + "<br>";
					}
					Document oldSalesPipeline = null;
					double diff = 0.0;
					// oldSalesPipeline stays null when no pipeline was chosen, but that case
					// always adds an error message, so the save branch below never runs with it
					// null.
					if (!data.getValue("SalesPipeline").isNull()) {
						oldSalesPipeline = data.followLink("SalesPipeline", false);
						// diff is the volume left on the old pipeline after the split, for example
						// 10000 minus 2500 gives 7500. A negative value means the new volume is
						// larger than the old one and is rejected.
						diff = oldSalesPipeline.doubleValue("VolumeOfSales") - data.doubleValue("NewVolumeOfSales");
						// the new volume must not exceed the remaining volume of the old pipeline
						if (diff < 0.0)
							message = message + Phrase.notAllowed(Loc.name("NewVolumeOfSales").toString(application) + " > " + Loc.name("VolumeOfSales").toString(application)).toString(application);
					}
					if (!message.isEmpty()) {
						view.showError(message);
					}
					else {
						Document newSalesPipeline = application.create("SalesPipeline");
						newSalesPipeline.setValue("Customer", data.getValue("Customer"));
						newSalesPipeline.setValue("ParentCatalog", data.getValue("SalesPipeline"));
						newSalesPipeline.setValue("Description", data.getValue("NewDescription"));
						newSalesPipeline.setValue("VolumeOfSales", data.getValue("NewVolumeOfSales"));
						newSalesPipeline.setValue("Notes", data.getValue("NewNote"));
						// The new pipeline is saved before the old pipeline's volume is reduced,
						// so if the first save throws, the old volume stays unchanged.
						newSalesPipeline.save(true, false);
						oldSalesPipeline.setValue("VolumeOfSales", diff);
						oldSalesPipeline.save(true, false);
						application.close(view);
						application.show(newSalesPipeline);
					}
				}
				else {
					application.close(view);
				}
			}

		}));
	}

	/**
	 * Appends a new subproject to a customer
	 * @param e
	 * @param view
	 */
	public void appendNewSubProject(ActionEvent e, View view) throws Exception{
		if (!checkSaved(view))
			return;
		Application application = view.getApplication();
		Document document = view.getDocument();
		// The proposed answer deadline is three hours from now with the seconds cleared, for
		// example 14:07:45 becomes 17:07:00.
		DateTime time = application.getLocalTime().now();
		time.set(Calendar.SECOND, 0);
		time.add(Calendar.HOUR_OF_DAY, 3);
		Document info = application.create("ProjectCreationApplication");
		info.setValue("Customer", new Value(document));
		info.setValue("AnswerBefore", time);

		// Clearing the changed and touched flags lets the user close the form without a prompt to
		// save when nothing was entered.
		info.setUnchanged(); //Make sure the document is not considered as modified.
		info.setUntouched();
		application.show(info);
	}

	public void createLicense(ActionEvent e, View view) throws Exception{
		if (!checkSaved(view))
			return;
		Application application = view.getApplication(); 
		DocumentTemplate temp = application.getTemplate("Lizenz");
		if (temp != null){ 
		
			try{
				Document license = application.create("Lizenz");
				license.setValue("Enterprise", new Value(view.getDocument().createDocumentLink()));
				application.show(license);
			}catch(Exception ex){
				application.log(ex);
			}
		}
	}
	
	
	/**
	 * View "Refresh" in Customer - used to update the SalesPipeline Total VolumeOfSales
	 * @param e
	 * @param view
	 * @throws Exception
	 */
	public void calculateSalesPipelineSums(ActionEvent e, View view) throws Exception{

		view.redisplay();
	}
	
	/**
	 * Toggles the CustomerEvaluation field between "former customer" and empty
	 * @param e
	 * @param view
	 * @throws Exception
	 */
	public void setBlocked(ActionEvent e, View view) throws Exception{

		Application application = view.getApplication();
		Document document = view.getDocument();
		
		// The value switches between "former customer" and empty, and any other value is replaced
		// with "former customer". A failed save is only logged.
		if (document.hasValue("CustomerEvaluation")){
			if(document.getValue("CustomerEvaluation").isNull()){
				document.setValue("CustomerEvaluation", "former customer");
			}
			else {
				if (document.stringValue("CustomerEvaluation").equals("former customer")){
					document.setValue("CustomerEvaluation", "");
				}else {
					document.setValue("CustomerEvaluation", "former customer");
				}	
			}
				try {
					document.save(true, false);
				} catch (Exception ex){
					application.log(ex);
				}
			
		}
	
}
}
