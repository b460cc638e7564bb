package de.norvovex.views;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.background.task.PresentResultAction;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.DocumentList;
import com.infodesire.v20.flyer2.LockException;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.openoffice.gui.TemplateDesigning;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;
import com.infodesire.v20.openoffice.pool.OOConnectionPool;
import com.infodesire.v20.openoffice.templating.TemplateProcessor;
import com.infodesire.v20.queue.Execution;
import com.infodesire.v20.queue.QueueUtils;
import com.infodesire.v20.queue.SimplePresentResultAction;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.ReportMaker;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.definition.StandardReport;
import com.infodesire.v20.report.selection.ReportResult;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.modules.basisContact.BasisContactUtils;
import de.norvovex.modules.basisContact.CreateFromBasisContact;
import de.norvovex.modules.datev.DatevExport;
import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.modules.vcard.VCardExport;
import de.norvovex.project.Customer;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.printing.PrintTask;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.project.printing.SimplePrinter;
import de.norvovex.projectCreation.ProjectCreationView;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Handles the toolbar and lifecycle action commands of a contact view and dispatches on the
 * command string. Commands that match no branch do nothing.
 */
public class FrontendListener_Contact implements ExtendedActionListener {

	@Override
	public void actionPerformed(ActionEvent e) throws Exception {
		View view = (View) e.getSource();
		Application application = view.getApplication();
		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);
		Document contact = view.getDocument();

		// These lifecycle events reload the supervisor hierarchy each time, so the view stays
		// current after toolbar actions, creation and tab switches.
		if (e.getActionCommand().equals("AfterToolbarAction") || e.getActionCommand().equals("AfterViewCreation") || e.getActionCommand().equals("AfterTabChange")) {
			Customer.loadContactsHierarchy(view, "Supervisor");
			// The representative hierarchy is loaded only when the document type defines a
			// Representative field.
			if(contact.hasValue("Representative")) {
				Customer.loadContactsHierarchy(view, "Representative");
			}
		} else if (e.getActionCommand().equals("PrintLetter")
				|| e.getActionCommand().equals("PrintFax")) {
			// Print letter or fax
			if (contact.getState() == 0) {
				view
						.showDialog(new ViewDialog(
								(byte) 1,
								application
										.getCaption(
												"System",
												"Please save the Document before performing Actions with it"),
								null));
				return;
			}

			// Printing is only supported for a ServletApplication. Other application types return
			// silently.
			if (!(application instanceof ServletApplication)) {
				// this is only done in Web application at the moment
				return;
			}

			String name = contact.stringValue("Number");
			name = StringUtils.purifyFileName(name);

			String type = "";
			if (e.getActionCommand().equals("PrintLetter")) {
				type = "Letter";
			} else if (e.getActionCommand().equals("PrintFax")) {
				type = "Fax";
			}

			PrintingSettings settings = projectile.getPrintingSettings();
			PrintAction printAction = new PrintAction(contact, type, settings);

			boolean enableOpenOffice = settings.getEnableOpenOffice();
			List<File> officeTemplates = Collections.emptyList();
			if (enableOpenOffice) {
				// openoffice integration is enabled, select and fill in a
				// template
				String offerTemplateName = settings.getOOContactLetterTemplate();
				// The fax template is used only when one is configured. Otherwise a fax falls back
				// to the letter template.
				if (type.equals("Fax")
						&& settings.getOOContactFaxTemplate() != null) {
					offerTemplateName = settings.getOOContactFaxTemplate();
				}

				// find the template to use
				officeTemplates = PrintOutUtils.findTemplates(new File(
						Fullname.fullname(settings.getOOTemplateDir())),
						offerTemplateName, contact);
			}

			// The user picks when there are several templates. With zero or one the print runs
			// directly, and a null template selects the non-OpenOffice path in print.
			if (officeTemplates.size() > 1) {
				// let the user decide which template to use
				PrintOutUtils.selectOfficeTemplate(view, officeTemplates,
						printAction);
			} else {
				// open office is not enabled or there is only one template
				File officeTemplate = null;
				if (officeTemplates.size() > 0) {
					// use first and only one template file
					officeTemplate = officeTemplates.iterator().next();
				}
				printAction.call(officeTemplate);
			}
		} else if (e.getActionCommand().startsWith("DesignTemplate")
				&& !e.getActionCommand().equals("DesignTemplate")) {
			// design letter or fax template
			PrintingSettings settings = projectile.getPrintingSettings();
			boolean enableOpenOffice = settings.getEnableOpenOffice();
			if (!enableOpenOffice) {
				// error: open office is not enabled
				view.showError(Phrase
						.mustBeEnabled(BSM.name("OpenOffice interface")));
				return;
			}

			String type = "Letter";
			if (e.getActionCommand().equals("DesignTemplateFax")) {
				type = "Fax";
			}

			List<File> templates = Collections.emptyList();
			String templateName = settings.getOOContactLetterTemplate();
			if (type.equals("Fax") && settings.getOOContactFaxTemplate() != null) {
				templateName = settings.getOOContactFaxTemplate();
			}

			// find the template to use
			templates = PrintOutUtils.findTemplates(new File(
					Fullname.fullname(settings.getOOTemplateDir())),
					templateName, contact);

			PrintAction printAction = new PrintAction(contact, type, settings);
			DesignAction designAction = new DesignAction(application, view,
					printAction, templateName);
			// When no template is found, nothing happens and no message is shown.
			if (templates.size() == 1) {
				designAction.call(templates.get(0));
			} else if (templates.size() > 1) {
				// let the user decide which template to use
				PrintOutUtils
						.selectOfficeTemplate(view, templates, designAction);
			}
		} else if (e.getActionCommand().equals("ExportToDatev")) {
			// export Contact to Datev
			if (DatevUtils.useDatev(projectile)) {
				if (contact.getState() == 0) {
					view
							.showDialog(new ViewDialog(
									(byte) 1,
									application
											.getCaption(
													"System",
													"Please save the Document before performing Actions with it"),
									null));
					return;
				}
				Document datevConfig = projectile.getCustomization("Datev");
				if (datevConfig != null) {
					DatevExport.dokumentBuchen(contact,
							false, false);
				}
			}

		} else if (e.getActionCommand().equals(
				"ExportVCard")) {

			// export Contact to VCard
			File file = VCardExport.exportContact(projectile, contact);
			if (file != null) {
				// download created VCard file
				BSM.download(application, file);
			}

		} else if (e.getActionCommand().equals("GenerateReportData")) {
			// generate spreadsheet from current contact
            if (contact.getState() != 1) {
                view
                        .showDialog(new ViewDialog(
                                (byte) 1,
                                application.getCaption("System",
                                        "Please save the Document before performing Actions with it"),
                                null));
                return;
            }

            String name = "ContactXLS";
            DocumentList data = new DocumentList();
            data.add(contact);

            ReportManager reportManager = (ReportManager) application.getComponentOfType(ReportManager.class);
            // This default report definition is kept when no stored "ContactXLS" design can be
            // loaded. The load errors are only logged.
            ReportDefinition reportDefinition = new StandardReport(application,
                    application.getCaption("Document", contact.getDocumentType()), application.getTemplate(contact.getType()));

            // if design exists use this one
            try {
                reportDefinition = reportManager.load(name, false);
            } catch (AccessException ex) {
                application.log(ex);
            } catch (DatastoreException ex) {
                application.log(ex);
            }

            // generate the report
            ReportResult reportResult = ReportMaker.createReportResult(application, reportDefinition, data, OutputFormat.XLS, null);
            application.show(reportResult.getView());

		} else if (e.getActionCommand().equals("ToggleBlocked")) {
			// toggle blocked state
			if (contact.hasValue("Blocked")) {
				// Blocked is inverted and saved before rightsChanged, so the new rights are
				// computed from the stored value.
				contact.setValue("Blocked", new Value(!contact
						.booleanValue("Blocked")));
				contact.save(true);

				// make sure the change takes place instantly
				contact.rightsChanged();
			}

			Document customer = null;
			// The linked customer is reloaded as well, so its view reflects the contact's changed
			// blocked state.
			if (contact.hasValue("Customer")
					&& contact.getValue("Customer") != null) {
				customer = application.getDocument(contact.documentLinkValue("Customer"));
				if (customer != null) {
					// make sure the change takes place instantly
					customer.rightsChanged();
					customer.reload();
				}
			}

		} else if (e.getActionCommand().equals("CreateCopyContactFromBasis")) {
			
			// create copy of basis contact
			if (contact.getState() == 0) {
				view.showDialog(new ViewDialog((byte) 1, application
						.getCaption("System",
								"Please save the Document before performing Actions with it"), null));
				
				// don't go on if document is not saved yet
				return;
			}
			application.show(new CreateFromBasisContact(application, contact));
			
		} else if (e.getActionCommand().equals("UpdateDataFromBasis")) {
			// update data from basis contact
			if (contact.getState() == 0) {
				view.showDialog(new ViewDialog((byte) 1, application
						.getCaption("System",
								"Please save the Document before performing Actions with it"), null));
				
				// don't go on if document is not saved yet
				return;
			}
			if (contact.hasValue("BasisContact")) {
				// find basis contact
				Document basisContact = null;
				// A non-basis contact resolves its basis through ContactBasisLink. A basis contact
				// uses a copy of itself.
				if (!contact.booleanValue("BasisContact") && J.notNull(contact.getValue("ContactBasisLink"))) {
					// the selected document is not a basis contact but the document has a link to a basis contact
					basisContact = contact.followLink("ContactBasisLink", false);
				} else if (contact.booleanValue("BasisContact")) {
					basisContact = new Document(contact);
				}
				
				// Nothing is updated, and no message appears, when there is no basis contact or it
				// has no copies.
				if (basisContact != null && J.notNull(basisContact.getValue("AllCopyContacts"))) {
					// change all copied contacts if basis contact is found and there are copied contacts
					ValueList copyContacts = basisContact.collectionValue("AllCopyContacts");
					for (Value copyContactValue : copyContacts) {
						// Each copy is loaded separately and updated through
						// BasisContactUtils.updateData.
						Document copyContact = application.load(copyContactValue.documentLinkValue());
						BasisContactUtils.updateData(application, copyContact, true);
					}
					
					// finished function
					String message = application.getCaption("System", "Documents updated");
					application.bubble(message);
				}
			}
			
		}else if (e.getActionCommand().equals("CreateDuplicate")) {
			// create clone of this contact
			Document newContact = new Document(contact, false, false);

			// change current contact
			contact.set("ReasonForBlocking", application.getCaption(
					"Action", "CompanyChange"));
			contact.set("Blocked", true);

			try {
				// The clone gets its own number. A DataNotFoundException during this setup is
				// swallowed, and the clone is still shown.
				newContact.autoNumber("Number");
				newContact.setProperty("Customer", "Enabled", true);
				newContact.setProperty("Customer", "Query", "Customers");

				// link new record to old record
				if (contact.hasValue("OldDataSet")) {
					// The back link to the original is set only if the document type defines
					// OldDataSet.
					newContact.setValue("OldDataSet", new Value(
							new DocumentLink(contact)));
				}

				newContact.save(true);
			} catch (DataNotFoundException e1) {
			}

			// The original is saved after the clone, so its blocked state is stored even when the
			// clone setup fails.
			contact.save(true);

			// show new contact
			application.showDocument(newContact);
		} else if (e.getActionCommand().equals("PrintDocument")) {
			// print document
			new SimplePrinter(view).print();
		} else if (e.getActionCommand().equals("DesignTemplate")) {
			// design template
			new SimplePrinter(view).designTemplate();
		} else if (e.getActionCommand().equals("CreateProject")) {
			// create project
			if (contact.getState() == 0) {
				view
						.showDialog(new ViewDialog(
								(byte) 1,
								application
										.getCaption(
												"System",
												"Please save the Document before performing Actions with it"),
								null));
				return;
			}
			ProjectCreationView.callWithContext(view);
		} else if (e.getActionCommand().equals("ChangeCustomer")) {
			// create input dialog
			contact.getValue("Customer");
			// This is a transient document that only carries the dialog's input fields. The hidden
			// Contact field passes the contact to the OK handler.
			Document dummyDocument = new Document(application);
			dummyDocument.addValue("Customer", new Value((byte) 8));
			dummyDocument.setProperty("Customer", "Query",
					"Customers");
			dummyDocument.addValue("Contact", new Value(contact));
			dummyDocument.setProperty("Contact", "Visible",
					false);
			LocalizedString message = new LocalizedString(Phrase
					.pleaseSelect(Loc.name("Customer")));
			application.show(new SimpleInputDialog(message.toString(application.getLanguage()),
					dummyDocument, new ExtendedActionListener() {

						@Override
						public void actionPerformed(ActionEvent actionEvent)
								throws Exception {
							View view = (View) actionEvent.getSource();
							Document data = view.getDocument();
							Application application = data.getApplication();
							// Any command other than OK or Cancel leaves the dialog open.
							if (actionEvent.getActionCommand().equals("OK")) {
								// create new history entry

								Document contact = application.load(data
										.documentLinkValue("Contact"));
								// The old customer must be read before Customer is overwritten,
								// because it goes into the history entry.
								Value oldCustomer = contact.getValue("Customer");

								Document contactCustomerHistory = application
										.create("ContactCustomerHistory");
								contactCustomerHistory.setValue("Customer",
										oldCustomer);
								contactCustomerHistory.setValue("Contact",
										contact.createDocumentLink());

								// change customer
								contact.setValue("Customer", data
										.getValue("Customer"));

								// update data from customer
								Document customer = application
										.getDocument(contact
												.documentLinkValue("Customer"));
								contact.setValue("Address", customer
										.getValue("Address"));
								contact.setValue("PostalCode", customer
										.getValue("PostalCode"));
								contact.setValue("City", customer
										.getValue("City"));
								contact.setValue("Country", customer
										.getValue("Country"));
								contact.setValue("FaxNumber", customer
										.getValue("FaxNumber"));
								contact.setValue("PhoneNumber", customer
										.getValue("PhoneNumber"));

								// The contact is saved first, then the history entry, both with
								// the same save flags.
								contact.save(false, true);
								contactCustomerHistory.save(false, true);
								view.close();
							} else if (actionEvent.getActionCommand().equals(
									"Cancel")) {
								view.close();
							}
						}

					}));
		} else if (e.getActionCommand().equals("CreateAction")) {
			// create action
			if (contact.hasValue("Actions")) {
				// The Actions field is checked first, so the command does nothing on document
				// types without it.
				application.show(contact.createNew("Actions"));
			}
		}
	}

	/**
	 * @param officeTemplate
	 *            may be null in which case the default template is used
	 */
	protected void print(Document contact, String type,
			PrintingSettings settings, File officeTemplate) {
		Application application = contact.getApplication();
		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);

		// prepare document replacement
		boolean useOpenOffice = false;
		try {
			// The contact is reloaded from the datastore, so the printout uses saved data. A
			// missing record becomes an unchecked exception.
			contact = application.load(new DocumentLink(contact));
			useOpenOffice = officeTemplate != null;
		} catch (DataNotFoundException e) {
			throw new RuntimeException(e);
		}
        Document config = projectile.getCustomization("Projectile");

		// do the replacement
		String newLine = "\\line ";
		TemplateReplacer template = null;
		if (useOpenOffice) {
			template = new TemplateReplacer(contact);
			newLine = "\n";
		} else {
			String letterTemplate = "";
			if (type.equals("Letter")) {
				// With a type other than Letter or Fax, the template path stays empty.
				letterTemplate = Fullname.fullname(".")
						+ File.separatorChar
						+ application.getSystemProperty("LetterTemplate")
								.stringValue();
			} else if (type.equals("Fax")) {
				letterTemplate = Fullname.fullname(".")
						+ File.separatorChar
						+ application.getSystemProperty("FaxTemplate")
								.stringValue();
			}
			template = new TemplateReplacer(letterTemplate);
		}

		String firmLine = null;
		String nameLine = null;
		String streetLine = null;
		String cityLine = null;
		String postalLine = null;
		String abteilung = null;
		String fax = null;
		String land = null;
		String mitarbeiterTitel = null;
		String contactVorname = null;

		String zusatzHerr = "";
		String hausPostCode = "";
		String academicGrade = "";
		String anrede = "";
		String surName = "";

		if (contact != null) {
			// calculate anrede and title
			if (contact.getValue("Gender").isNull()
					|| J.equal(contact.stringValue("Gender"), "None")) {
				// anrede shall not be printed if gender is "none"
				if (!contact.getValue("Title").isNull()) {
					if (nameLine != null && nameLine.length() > 1) {
						nameLine = " ";
					} else {
						nameLine = "";
					}
					// no gender but title
					nameLine = nameLine
							+ application.getCaption("Value.Title", contact
									.stringValue("Title"));
				}
			} else {
				nameLine = application.getCaption("Value.Gender", contact
						.stringValue("Gender"));
				anrede = nameLine;
			}

			if (config != null && config.hasValue("PrintAcademicTitle")
                    && config.booleanValue("PrintAcademicTitle")
					&& !contact.getValue("Title").isNull()) {
				// print academic title if customer asks for it
				nameLine = nameLine
						+ " "
						+ application.getCaption("Value.Title", contact
								.stringValue("Title"));
			}
			if (!contact.getValue("Title").isNull()) {
				academicGrade = application.getCaption("Value.Title", contact
						.stringValue("Title"));
			}
			Value temp = contact.getValue("ContactFirstName");
			if (temp != null && !temp.isNull()
					&& !temp.stringValue().trim().equals("")) {
				nameLine = (nameLine == null ? "" : nameLine + " ") + temp.stringValue();
				contactVorname = temp.stringValue();
			}
			nameLine = (nameLine == null ? "" : nameLine + " ") + contact.stringValue("ContactName");
			surName = contact.stringValue("ContactName");

			// calculate address
			temp = contact.getValue("Address");
			// The contact's postal code, city and fax are read only when the contact has its own
			// address. Otherwise they come from the customer further down.
			if (temp != null && !temp.isNull()
					&& !temp.stringValue().trim().equals("")) {
				// use address from contact
				streetLine = temp.stringValue();

				temp = contact.getValue("PostalCode");
				if (temp != null && !temp.isNull()
						&& !temp.stringValue().trim().equals("")) {
					postalLine = temp.stringValue().trim();
				}
				temp = contact.getValue("City");
				if (temp != null && !temp.isNull()) {
					if (!temp.stringValue().trim().equals("")) {
						cityLine = temp.stringValue();
					}
				} else {
					cityLine = null;
				}
				temp = contact.getValue("FaxNumber");
				if (temp != null && !temp.isNull()) {
					if (!temp.stringValue().trim().equals("")) {
						fax = temp.stringValue();
					}
				} else {
					fax = null;
				}
			}
			// Herr oder Herrn?
			if (contact.hasValue("Gender")
					&& !contact.getValue("Gender").isNull()
					&& !J.equal(contact.stringValue("Gender"), "None")) {
				if (contact.stringValue("Gender").equals("Male")) {
					zusatzHerr = "r";
				}
			} else if (contact.hasValue("Title")
					&& !contact.getValue("Title").isNull()
					&& contact.stringValue("Title").startsWith("Mister")) {
				zusatzHerr = "r";
			}

			// calculate department
			temp = contact.getValue("Department");
			if (temp != null && !temp.isNull()) {
				if (!temp.stringValue().trim().equals("")) {
					abteilung = temp.stringValue();
				}
			} else {
				abteilung = null;
			}

			// Customer data only fills fields the contact left null. The company lines Customer2
			// and Customer3 are appended with newLine.
			if (contact.getValue("Customer") != null
					&& !contact.getValue("Customer").isNull()) {

				// partially use Customer Address (may be overridden by
				// Address of Contact)
				Document customerDoc = null;
				try {
					customerDoc = application.getDocument(contact
							.documentLinkValue("Customer"));
				} catch (DatastoreException ex) {
					application.handleException(ex);
				} catch (AccessException ex) {
					application.handleException(ex);
				}
				if (customerDoc != null) {
					// The customer's address fallback is applied only when Customer1 is set.
					temp = customerDoc.getValue("Customer1");
					if (temp != null && !temp.isNull()) {
						if (!temp.stringValue().trim().equals("")) {
							firmLine = temp.stringValue();
						}
						temp = customerDoc.getValue("Customer2");
						if (temp != null && !temp.isNull()
								&& !temp.stringValue().trim().equals("")) {
							firmLine += newLine + temp.stringValue();
						}
						temp = customerDoc.getValue("Customer3");
						if (temp != null && !temp.isNull()
								&& !temp.stringValue().trim().equals("")) {
							firmLine += newLine + temp.stringValue();
						}

						if (streetLine == null) {
							temp = customerDoc.getValue("Address");
							if (temp != null && !temp.isNull()) {
								streetLine = temp.stringValue();
							}
						}
						if (fax == null) {
							temp = customerDoc.getValue("FaxNumber");
							if (temp != null && !temp.isNull()) {
								fax = temp.stringValue();
							}
						}
						if (postalLine == null) {
							temp = customerDoc.getValue("PostalCode");
							if (temp != null && !temp.isNull()) {
								postalLine = temp.stringValue().trim();
							}
						}
						if (cityLine == null) {
							temp = customerDoc.getValue("City");
							if (temp != null && !temp.isNull()) {
								cityLine = temp.stringValue();
							} else {
								cityLine = null;
							}
						}
					}
				}
			}
			if (contact.hasValue("PostBox")
					&& !contact.getValue("PostBox").isNull()) {
				hausPostCode = contact.stringValue("PostBox");
			}
		}

		// calculate country
		if (contact.hasValue("Country") && !contact.getValue("Country").isNull()) {
			land = application.getCaption("Value.Country", contact.stringValue("Country"));
			template.replace("Land", land);
		}

		// calculate date
		template.replace("Datum", application.now().getDateString());
		template.replace("DatumFormatiert", formatDate(application.now()));

		if (firmLine != null) {
			// Optional fields are replaced only when a value was found. The fields after this
			// block are always replaced, with an empty string by default.
			template.replace("Kunde", firmLine);
		}
		if (nameLine != null) {
			template.replace("Name", nameLine);
		}
		if (streetLine != null) {
			template.replace("Strasse", streetLine);
		}
		if (postalLine != null) {
			template.replace("PLZ", postalLine);
		}
		if (cityLine != null) {
			template.replace("Ort", cityLine);
		}
		if (abteilung != null) {
			template.replace("Abteilung", abteilung);
		}
		if (fax != null) {
			template.replace("Fax", fax);
		}

		template.replace("ZusatzHerr", zusatzHerr);
		template.replace("Anrede", anrede);
		template.replace("AkademischGrad", academicGrade);
		template.replace("Nachname", surName);
		template.replace("Vorname", contactVorname);
		template.replace("HPC", hausPostCode);

		Document user = projectile.getUser();
		String function = "";
		if (user != null) {
			template.replace("Mitarbeiter", user.getDisplayName(false));
			String fullName = "";
			if(!user.getValue("FirstName").isNull()) {
				fullName += user.stringValue("FirstName") + " ";
			}
			fullName += user.stringValue("Name");
			template.replace("MitarbeiterVorNameName", fullName);
			if (!user.getValue("Title").isNull()) {
				mitarbeiterTitel = application.getCaption("Value.Title", user
						.stringValue("Title"));
			}
			template.replace("MitarbeiterTitel", mitarbeiterTitel);
			// ShortSign is optional on the user type, so its presence is checked before reading
			// it.
			Value temp = user.hasValue("ShortSign") ? user.getValue("ShortSign")
					: null;
			if (temp != null && !temp.isNull()) {
				template.replace("MitarbeiterKuerzel", temp
						.stringValue());
			}
			if (user.hasValue("Function")
					&& !user.getValue("Function").isNull()) {
				function = user.stringValue("Function");
			}
		}
		template.replace("Funktion", function);

		// start print process with chosen print device
		String outputName = application.getCaption("Printing", type);
		String name = contact.stringValue("Number");

		name = StringUtils.purifyFileName(name);

		outputName += "_" + name;
		String invoicePath = projectile.getInvoicePath();
		// The invoice directory is created if needed before the output file is placed there.
		new File(invoicePath).mkdirs();
		EasyFile printFile = new EasyFile(new File(invoicePath), outputName,
				"rtf");
		OOFilters.Format outputFormat;
		// A letter-specific output format takes precedence over the general one.
		if (settings.getOutputFormatLetter() != null) {
			// use letter settings
			outputFormat = settings.getOutputFormatLetter();
		} else {
			// fall back to printing settings
			outputFormat = settings.getOutputFormat();
		}

		if (useOpenOffice) {
			String extension = OOFilters.getExtension(outputFormat);
			printFile.setExtension(extension);

			// Queued printing is enabled only by the system property "bsm.openoffice.queue". The
			// default is false.
			boolean useQueueForPrinting = Value.toBoolean(System.getProperty(
					"bsm.openoffice.queue", "false"));
			if (useQueueForPrinting) {
				// use queue for printing
				String language = application.getLanguage();
				String defaultLanguage = (String) application.getData("DefaultLanguage");
				if (defaultLanguage != null) {
					application.setLanguage(defaultLanguage);
				}
				class PresentPrintResult extends SimplePresentResultAction {

					private static final long serialVersionUID = 1L;

					private TemplateReplacer template;
					private EasyFile printFile;
					private String outputName;

					public PresentPrintResult(TemplateReplacer template,
							EasyFile printFile, String outputName) {
						super(Loc.untranslated("Print Contact"));
						this.template = template;
						this.printFile = printFile;
						this.outputName = outputName;
					}

					/**
					 * The queued path calls printFinished without finalizing the template.
					 */
					public void perform(Application application) {
						printFinished(application, template, printFile,
								outputName, false);
					}
				}
				;

				PresentResultAction presentResultAction = new PresentPrintResult(
						template, printFile, outputName);

				PrintTask printTask = new PrintTask(application.getClientId(),
						application.getUserId(), null, presentResultAction,
						template, officeTemplate, printFile, outputFormat,
						language, true
				);

				try {
					QueueUtils.performTask((WebBasedApplication) application,
							printTask, new Execution());
				} catch (Exception ex) {
					application.show(ex);
				}
				if (defaultLanguage != null) {
					application.setLanguage(language);
				}
			} else {
				// don't use queue for printing
				// check for open office integration
				OOConnectionPool connectionPool = (OOConnectionPool) application
						.getComponentOfType(OOConnectionPool.class);

				// replace open office template
				TemplateProcessor ooTemplate = new TemplateProcessor();
				ooTemplate.replace(application, connectionPool, template,
						officeTemplate, printFile, outputFormat);

				// finish up printing
				printFinished(application, template, printFile, outputName,
						true);
			}
		} else {
			// use old print way
			String fileServlet = FileUtils.getUrlBase(application, true);
			// The link is built from the prefix "Letter_" even for faxes.
			String link = fileServlet + "?f=" + "$invoices/" + "Letter_"
					+ name;
			template.print(printFile, link);

			// finish up printing
			printFinished(application, template, printFile, outputName, true);
		}
	}

	private void printFinished(Application application,
			TemplateReplacer template, EasyFile printFile, String outputName,
			boolean finalize) {
		// The template is finalized only for synchronous printing.
		if (finalize) {
			// finalize printing
			template.finalize();
		}

		// show result
		DownloadableFileset fileset = new DownloadableFileset("$invoices/",
				application, false);
		fileset.add(printFile.getFileName());
		FilesetView filesetView = new FilesetView(application, outputName,
				fileset, "_new");
		application.show(filesetView);
	}

	/**
	 * Computes a nicely formatted date string
	 */
	private static String formatDate(DateTime date) {
		String formatedDate = "";

		// aktuelles Datum laden
		DateTime rawDate = new DateTime(date);

		String tag = new Value(rawDate.get(5)).toString();
		String jahr = new Value(rawDate.get(1)).toString();
		String monat = "";

		// holt den aktuellen Monat als Zahl
		int monatInt = rawDate.get(2);

		// vergleicht den Monat mit dem festgelegten Zahlenwerten und gibt das
		// dazugehörige, ausgeschriebene Monat raus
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

		// fügt die Monatssten zusammen zu einem Datum
		formatedDate = tag + ". " + monat + " " + jahr;

		return formatedDate;
	}

	/**
	 * Keeps the contact, type and settings so that a template chosen later in a dialog can restart
	 * printing.
	 */
	class PrintAction implements TemplateSelectedCallback {

		private Document contact;
		private String type;
		private PrintingSettings settings;

		public PrintAction(Document contact2, String type,
				PrintingSettings settings) {
			this.contact = contact2;
			this.type = type;
			this.settings = settings;
		}

		@Override
		public void call(File selectedTemplate) throws LockException {
			// (re)start print process with chosen print device and template
			print(contact, type, settings, selectedTemplate);
		}

	}

	/**
	 * Opens the selected Open Office template for designing, with the print
	 * action as callback.
	 */
	class DesignAction implements TemplateSelectedCallback {

		private Application application;
		private View view;
		private TemplateSelectedCallback printAction;
		private String baseTemplateName;

		public DesignAction(Application application, View view,
				TemplateSelectedCallback printAction, String baseTemplateName) {
			this.application = application;
			this.view = view;
			this.printAction = printAction;
			this.baseTemplateName = baseTemplateName;
		}

		/**
		 * Opens the designer with the "PrintLetter" action command, regardless of whether the
		 * template is for a letter or a fax.
		 */
		@Override
		public void call(File selectedTemplate) throws Exception {
			// now design template
			application.show(new TemplateDesigning(application, view,
					"actionEvent:PrintLetter", selectedTemplate, printAction,
					baseTemplateName));
		}

	}

}
