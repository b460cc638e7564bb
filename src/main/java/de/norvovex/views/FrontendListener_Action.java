package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.project.Customer;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Handles action documents: prints a maintenance sheet and keeps the Contact choices limited to
 * the project's customer.
 */
public class FrontendListener_Action extends AbstractFrontendListener {
	
	@Override
	public void actionPerformed(ActionEvent e) throws Exception
	{
		View view = (View)e.getSource();
		Application application = view.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType(
				Projectile.class);
		Document contact = view.getDocument();
		
		if (e.getActionCommand().equals("PrintMaintenanceAccess")) {
			// Unlike the account listener, this requires state 1 exactly, so any other state is
			// refused.
			if (contact.getState() != 1) {
				view.showDialog(
						new ViewDialog((byte) 1,
								application.getCaption("System", "Please save" +
										" the Document before performing Actions with it"),
										null));
				return;
			}
			// Printing needs a servlet to deliver the file, so other application types do nothing.
			if ((application instanceof ServletApplication) == false) {
				return;
			}
			
			String name = contact.stringValue("Action");
			// The action name becomes part of both the file name and the download link, so it is
			// cleaned first and both use the same value.
			name = StringUtils.purifyFileName(name);
			// Datei erstellen
			String printFileName = projectile.getInvoicePath();
			String fileServlet = FileUtils.getUrlBase(application, true);
			new File(printFileName).mkdirs();
			printFileName = printFileName + File.separator + "Maintenance_"	+ name +".rtf";
			// The link passed in has no .rtf extension, while the file written and the file
			// offered for download do.
			print(printFileName, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/Maintenance_" + name );

			DownloadableFileset file = new DownloadableFileset("$invoices/",
					(ServletApplication)application, false);
			file.add("Maintenance_" + name + ".rtf");
			FilesetView sview = new FilesetView(
					(ServletApplication)application,
					application.getCaption("Application", "Maintenance"),
					file, "_new");
			application.show(sview);
		}
		else
		{
			if (e.getActionCommand().equals("OnConfirm_Customer"))
			{
                Customer.loadContactsHierarchy(view, "Contact");
			}
			else
			if (e.getActionCommand().equals("AfterViewCreation")
					|| e.getActionCommand().equals("OnConfirm_Project")
					|| e.getActionCommand().equals("AfterToolbarAction"))
			{
				loadContacts(view);
			}
		}
        // The superclass sees every command, including after the print branch.
        super.actionPerformed(e);
	}
	
	
	/**
	 * Fills the maintenance template with project, employee and contact data, and writes it to the
	 * given file. Any part that cannot be loaded stays an empty string.
	 */
	protected void print(String file, Document action, String link) {
		Application application = action.getApplication();
		
		String maintenanceTemplate = "";
		maintenanceTemplate = Fullname.fullname(".")+File.separatorChar+ application.getSystemProperty("MaintenanceTemplate").stringValue();
		TemplateReplacer template =
			new TemplateReplacer(maintenanceTemplate);
		
		String projectNumber = "";
		String projectDescription = "";
		String actionEmployee = "";
		String actionEmployeePhone = "";
		String projectContact = "";
		String projectContactPhone = "";
		String projectContactFax = "";
		String projectContactEmail = "";
		String actionContact = "";
		
		// Projektdaten laden
		if (action.getValue("Project").isNull() == false) {
			Document projectDoc = null;
			try {
				DocumentLink projectLink = action.documentLinkValue("Project");
				// Access control is turned off so the sheet can include linked data the current
				// user might not be allowed to open; an AccessException then just leaves the
				// fields empty.
				projectLink.setAccessControl(false);
				projectDoc = application.getDocument(projectLink);
			} catch (AccessException x) {
			} catch (DatastoreException x) {
				application.log(x);
			}
			if (projectDoc != null) {
				projectNumber = projectDoc.stringValue("Number");
				projectDescription = projectDoc.stringValue("Description");
				
				if (projectDoc.getValue("Contact").isNull() == false) {
					Document contactDoc = null;
					DocumentLink contactLink =
						projectDoc.documentLinkValue("Contact");
					contactLink.setAccessControl(false);
					try {
						contactLink.setAccessControl(false);
						contactDoc = application.getDocument(contactLink);
					} catch (AccessException x) {
					} catch (DatastoreException x) {
						application.log(x);
					}
					if (contactDoc != null) {
						projectContact = contactDoc.getDisplayName(false);
						
						if (contactDoc.getValue("PhoneNumber").isNull() == false) {
							projectContactPhone = contactDoc.
								stringValue("PhoneNumber");
						}
						if (contactDoc.getValue("FaxNumber").isNull() == false) {
							projectContactFax = contactDoc.
								stringValue("FaxNumber");
						}
						if (contactDoc.getValue("Email").isNull() == false) {
							projectContactEmail = contactDoc.
								stringValue("Email");
						}
					}
				}
			}
		}
		
		// Employeedaten laden
		if (action.getValue("Employee").isNull() == false) {
			Document employeeDoc = null;
			try {
				DocumentLink employeeLink = action.documentLinkValue("Employee");
				employeeLink.setAccessControl(false);
				employeeDoc = application.getDocument(employeeLink);
			} catch (AccessException x) {
			} catch (DatastoreException x) {
				application.log(x);
			}
			if (employeeDoc != null) {
				actionEmployee = employeeDoc.getDisplayName(false);
				if (employeeDoc.getValue("WorkPhone").isNull() == false) {
					actionEmployeePhone = employeeDoc.stringValue("WorkPhone");
				}
			}
		}
		
		// Kundenkontakt laden
		if (action.getValue("Contact").isNull() == false) {
			actionContact = application.getCaption(
					action.documentLinkValue("Contact"), false);
		}
		
		// Werte einsetzen
		template.replace("ProjektNummer", projectNumber);
		template.replace("ProjektBezeichnung", projectDescription);
		template.replace("LeiterICD", actionEmployee);
		template.replace("LeiterICDTelefon", actionEmployeePhone);
		template.replace("LeiterKunde", projectContact);
		template.replace("LeiterKundeTelefon", projectContactPhone);
		template.replace("LeiterKundeFax", projectContactFax);
		template.replace("LeiterKundeEmail", projectContactEmail);
		template.replace("Ansprechpartner", actionContact);
		template.print(file, link);
		template.finalize();
	}
	
	
	/**
	 * Points the Contact field at a collection of the project's customer's contacts, leaving out
	 * blocked ones and sorting them by caption. Without a project, the view is left untouched.
	 */
	public static void loadContacts(View view) {
		Document document = view.getDocument();
		Document customer = null;
		Application application = document.getApplication();
		Document project = null;
		try {
			project = document.followLink("Project", false);
			if (project != null) {
				DocumentLink customerLink =
					project.getValue("Customer").documentLinkValue();
				if (customerLink != null) {
					customer = application.getDocument(customerLink);
				}
			}
		} catch (DatastoreException x) {
			application.log(x);
		} catch (AccessException y) {
		}
		if (project != null) {
			if (view.get("Contact") != null) {
				// With no customer, the field gets the cleared shared Empty collection, and a
				// broken contact link is replaced with an empty link value.
				if (customer == null) {
					CollectionManager collectionManager =
						application.getCollectionManager();
					ValueList coll = collectionManager.getCollection("Empty");
					coll.clear();
					((FieldComponent)view.get("Contact")).setQuery(null);
					((FieldComponent)view.get("Contact")).setCollection("Empty");
					if (Customer.isBrokenContact(
							document.documentLinkValue("Contact"), application))
					{
						document.setValue("Contact", new Value((byte) 8));
					}
				} else {
					// The collection name is built from the customer's string form, so each
					// customer gets its own named collection.
					String collectionName = "Contacts_Of_" + customer;
					((FieldComponent)view.get("Contact")).setQuery(null);
					((FieldComponent)view.get("Contact")).setCollection(collectionName);
					ValueList contacts = new ValueListImpl(customer.getValue("Contacts")
							.collectionValue());
					for (int contactIndex = 0; contactIndex < contacts.size(); contactIndex++) {
						Value contactValue = contacts.get(contactIndex);
						DocumentLink link = contactValue.documentLinkValue();
						link.setAccessControl(false);
						Document contactDoc = null;
						try {
							contactDoc = application.getDocument(link);
							contactValue.setValue(link);
						} catch (DatastoreException x) {
							application.log(x);
						} catch (AccessException y) {
							application.log(y);
						}
						if ((contactDoc != null)) {
							if (contactDoc.hasValue("Blocked")) {
								if (contactDoc.booleanValue("Blocked")) {
									// Stepping the index back after a removal keeps the next
									// contact from being skipped.
									contacts.remove(contactIndex);
									contactIndex--;
								}
							}
						}
					}
					ValueList contactsSorted = new ValueListImpl();
					// Keyed by caption, so contacts with identical captions collapse into one
					// entry, and the last one wins.
					TreeMap map = new TreeMap();
					for (int i = 0; i < contacts.size(); i++) {
						Value v = contacts.get(i);
						DocumentLink link = v.documentLinkValue();
						map.put(application.getCaption(link), v);
					}
					for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
						String caption = (String) iterator.next();
						Value v = (Value) map.get(caption);
						contactsSorted.add(v);
					}
					application.getCollectionManager().setCollection(collectionName,
							contactsSorted);
				}
			}
			view.redisplay();
		}
	}
}
