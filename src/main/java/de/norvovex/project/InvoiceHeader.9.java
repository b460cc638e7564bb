package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.ReceiptOfGoodsStatus;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.projectile.CostManager;
import java.util.Calendar;
import java.util.Vector;

/**
 * InvoiceHeader provides functions to work with document type
 * <code>InvoiceHeader</code>.
 * 
 */
public class InvoiceHeader extends DirectProjectDependant implements Header {

	/**
	 * Returns the <code>ReceiptOfGoodsLines</code> that may be invoiced
	 * subordinated in the project
	 * 
	 * @param invoiceHeader
	 *          an <code>InvoiceHeader</code> document
	 * @param deep
	 *          iff true the sub-projects' receipt of goods lines are included
	 *          also
	 * @return invoiceable <code>ReceiptOfGoodsLine</code> documents
	 */
	public static CollectionDocument showInvoiceableReceiptOfGoodsLines(
			Document invoiceHeader, boolean deep) {
		if (invoiceHeader == null)
			return null;
		Application application = invoiceHeader.getApplication();
		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);
		// getting the DateFrame of the Invoive
		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		Vector queryExpressions = new Vector();
		QueryExpression queryExpression1 = new QueryExpression("CashUp",
				(byte) 0, new Value(false));
		queryExpressions.addElement(queryExpression1);

		queryExpressions.add(Query.exp("ReceiptOfGoodsLine.ReceiptOfGoods", "->",
				"ReceiptOfGoodsHeader"));
		queryExpressions.add(new QueryExpression("ReceiptOfGoodsHeader."
				+ "ReceiptOfGoodsStatus", (byte) 0, new Value(
				ReceiptOfGoodsStatus.INCLUDED.toString())));

		Vector queryProjectExpressions = new Vector();

		DocumentTemplate roglTemplate = application.getTemplate("ReceiptOfGoodsLine");
		Value prop = roglTemplate.getField("Project").getProperty("ActiveOnly");
		// When the template field's ActiveOnly property is true, only projects whose Active equals
		// ACTIVE are searched. Otherwise every project is searched unless its Active is PASSIVE,
		// using operator 1 instead of 0.
		if (prop != null && !prop.isNull() && prop.booleanValue()) {
			QueryExpression exp = new QueryExpression("Active", (byte) 0,
					new Value(ProjectActivity.ACTIVE.toString()));
			queryProjectExpressions.addElement(exp);
		} else {
			QueryExpression exp = new QueryExpression("Active", (byte) 1,
					new Value(ProjectActivity.PASSIVE.toString()));
			queryProjectExpressions.addElement(exp);
		}

		CollectionDocument rogLines = projectUtil.getActualOfType(deep, true,
				"ReceiptOfGoodsLine", queryProjectExpressions, queryExpressions);

		CollectionDocument showRcptOfGdsLines = new CollectionDocument(application,
				application.getCaption("Document", "AddInvoiceReceiptOfGoodsLines"),
				false);
		for (int i = 0; i < rogLines.getDocumentCount(); i++) {
			DocumentLink roglLink = (DocumentLink) rogLines.getDocumentLink(i);
			roglLink.setAccessControl(false);
			Document rogLine = (Document) rogLines.getDocument(i);
			// getting the ReceiptOfGoodsHeader for the ReceiptOfGoodsLine
			Document rogDoc = null;
			try {
				if (rogLine.hasValue("ReceiptOfGoods")
						&& !rogLine.getValue("ReceiptOfGoods").isNull()) {
					DocumentLink link = rogLine.documentLinkValue("ReceiptOfGoods");
					link.setAccessControl(false);
					rogDoc = application.getDocument(link);
				}
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ex) {
				application.log(ex);
			}
			if (rogDoc != null) {
				boolean takeReceiptOfGoods = false;
				DateTime forStart = null;
				DateTime forEnd = null;
				DateTime forDate = null;
				forStart = rogDoc.dateValue("DateBegin");
				forEnd = rogDoc.dateValue("DateEnd");
				forDate = rogDoc.dateValue("Date");
				// A receipt line is taken when the invoice has no frame at all, or when its
				// receipt header carries no date. Otherwise its period must overlap the frame, or
				// its single Date must fall within the given bounds.
				if (start == null && end == null) {
					takeReceiptOfGoods = true;
				} else if (forStart == null && forEnd == null && forDate == null) {
					takeReceiptOfGoods = true;
				} else {
					if (forStart != null && forEnd != null) {
						if (start != null && end != null) {
							TimePeriod invPeriod = new TimePeriod(start, end);
							TimePeriod forPeriod = new TimePeriod(forStart, forEnd);
							if (invPeriod.overlaps(forPeriod))
								takeReceiptOfGoods = true;
						} else if (end != null) {
							if (forStart.compare(end) <= 0)
								takeReceiptOfGoods = true;
						}
					} else if (forDate != null) {
						if (start != null && end != null) {
							if (start.compare(forDate) <= 0 && end.compare(forDate) >= 0)
								takeReceiptOfGoods = true;
						} else if (start != null) {
							if (start.compare(forDate) <= 0)
								takeReceiptOfGoods = true;
						} else if (end != null) {
							if (end.compare(forDate) >= 0) {
								takeReceiptOfGoods = true;
							}
						}
					}
				}
				// if there is a ForeignInvoiceLine connected, and this
				// ForeignInvoiceLine
				// is already CashUp, we do not take the ReceiptOfGoodsLine
				if (takeReceiptOfGoods && !rogLine.getValue("ForeignInvoiceLine").isNull()) {
					try {
						Document filDoc = rogLine.followLink("ForeignInvoiceLine");
						if (filDoc.getValue("CashUp").booleanValue()) {
							takeReceiptOfGoods = false;
						}
					} catch (DataNotFoundException e) {
						application.log(e);
					} catch (AccessException e) {
						application.log(e);
					}
				}

				if (takeReceiptOfGoods) {
					// The caption shows the line's internal amount after its normal caption, so
					// the entries can be told apart in the selection list.
					String caption = application.getCaption(roglLink, false) + " "
							+ ((DocumentLink) roglLink).getDocument().stringValue("AmountInternal");
					roglLink.setCaption(caption);
					showRcptOfGdsLines.addDocumentLink(roglLink);
				}
			}
		}
		showRcptOfGdsLines.sort(application.getDescriptiveSorting());
		showRcptOfGdsLines.setProperty("Entries", "Action_IncludeReceiptOfGoods",
				new Value("actionEvent:IncludeReceiptOfGoods"));
		showRcptOfGdsLines.setType("AddInvoice");
		return showRcptOfGdsLines;
	}

	/**
	 * Automatically sets the invoice interval from the start of the month of the
	 * project's first activity to the end of the month of its last activity if the
	 * following conditions are fullfilled:
	 * <ul>
	 *   <li>The invoice property <code>PresetInvoiceInterval</code> is set.</li>
	 *   <li>Both DateBegin and DateEnd are undefined.</li>
	 *   <li>Project and BillingPeriod are defined.</li>
	 *   <li>BillingPeriod is <code>Expense</code>.</li>
	 * </ul>
	 * @param invoice the invoice document
	 */
	public static void presetInvoiceInterval(Document invoice) {
		if (invoice != null) {
			Application application = invoice.getApplication();
			Value preset = invoice.getProperty("PresetInvoiceInterval");
			if (preset != null
					&& !preset.isNull()
					&& preset.booleanValue()
					&& invoice.getValue("DateBegin").isNull()
					&& invoice.getValue("DateEnd").isNull()
					&& !invoice.getValue("Project").isNull()
					&& !invoice.getValue("BillingPeriod").isNull()) {

				try {
					Document project =
						invoice.followLink("Project", false);
					String billingPeriod = invoice.stringValue("BillingPeriod");

					if (project != null && billingPeriod.equals("Expense")) {
						DateTime earliest = null;
						DateTime latest = null;
						// The interval starts as {null, null}. expandInterval fills each end from
						// the first dated document it sees, then widens it with each later one.
						DateTime[] interval = new DateTime[] { earliest, latest };
						boolean deep = true;

						// This throwaway invoice is used only to call the showInvoiceable...
						// helpers for the whole project. Its DateBegin and DateEnd are filled with
						// a Value built from (byte) 4 rather than left empty.
						Document dummyInvoice = application.create("InvoiceHeader");
						dummyInvoice.setValue("Project", project.createDocumentLink());
						dummyInvoice.setValue("DateBegin", new Value((byte) 4));
						dummyInvoice.setValue("DateEnd", new Value((byte) 4));

						// When the time bit template has a ToBeBilled field, only time trackings
						// marked to be billed widen the interval. Otherwise null is passed and no
						// such restriction is requested.
						Boolean onlyToBeBilled = null;
						if (application.getTemplate(DocumentType.TIME_BIT)
							.hasValue("ToBeBilled")) {
							onlyToBeBilled = true;
						}

						Project projectUtil = new Project(project);
						CollectionDocument jobs = projectUtil.getJobs(true, false);
						for (int j = 0; j < jobs.getDocumentCount(); j++) {
							Document job = jobs.getDocument(j);
							CollectionDocument tts = BillingUtils.getTimeTrackings(job,
								null,
								null,
								null,
								Boolean.valueOf(false),
								false,
								onlyToBeBilled);
							for (int t = 0; t < tts.getDocumentCount(); t++) {
								Document ttDoc = tts.getDocument(t);
								interval = expandInterval(ttDoc, interval);
							}
						}

						CollectionDocument receipts =
							showInvoiceableReceipts(dummyInvoice, deep);
						for (int r = 0; r < receipts.getDocumentCount(); r++) {
							Document receipt = receipts.getDocument(r);
							interval = expandInterval(receipt, interval);
						}

						CollectionDocument travels = showInvoiceableTravels(
								dummyInvoice, deep);
						for (int t = 0; t < travels.getDocumentCount(); t++) {
							Document travel = travels.getDocument(t);
							interval = expandInterval(travel, interval);
						}

						CollectionDocument drives = showInvoiceableDrives(
								dummyInvoice, deep);
						for (int d = 0; d < drives.getDocumentCount(); d++) {
							Document drive = drives.getDocument(d);
							interval = expandInterval(drive, interval);
						}

						CollectionDocument itemSheets = showInvoiceableItemSheets(
								dummyInvoice, deep);
						for (int i = 0; i < itemSheets.getDocumentCount(); i++) {
							Document itemSheet = itemSheets.getDocument(i);
							interval = expandInterval(itemSheet, interval);
						}

						CollectionDocument foreignInvLines = 
							showInvoiceableForeignInvoiceLines(dummyInvoice, deep);
						for (int f=0; f<foreignInvLines.getDocumentCount(); f++) {
							Document line = foreignInvLines.getDocument(f);
							interval = expandInterval(line, interval);
						}
							
						earliest = null;
						if (interval[0] != null) {
							// The start is copied before being moved back to the first day of the
							// month, so the DateTime held in the interval array is left unchanged.
							earliest = new DateTime(interval[0]);
						}
						if (earliest != null) {
							earliest.set(Calendar.DAY_OF_MONTH, 1);
						}

						latest = null;
						if (interval[1] != null) {
							latest = interval[1];
						}
						if (latest != null) {
							// Moves the end to the last day of its month, e.g. 14 March becomes 1
							// March, then 1 April, then 31 March. This mutates interval[1] in
							// place; unlike the start, no copy is made first.
							latest.set(Calendar.DAY_OF_MONTH, 1);
							latest.add(Calendar.MONTH, 1);
							latest.add(Calendar.DAY_OF_MONTH, -1);
						}

						// The invoice interval is set only when both ends were found. If no time
						// tracking, receipt, travel, drive, item sheet or foreign invoice line
						// carries a date, DateBegin and DateEnd stay empty.
						if (earliest != null && latest != null) {
							invoice.setValue("DateBegin", earliest);
							invoice.setValue("DateEnd", latest);
						}
					}
				}
				catch (Exception ex) {
					application.log(ex);
				}
			}
		}
	}

	public static CollectionDocument getInvoiceableStateProjects(Document document) {
		Application application = document.getApplication();
		CollectionDocument selection = new CollectionDocument(application, 
				application.getCaption("Document", "AddState"), false);
		boolean hoai = false;
		try {

			Document project = null;
			if (document.hasValue("Project")
					&& J.notNull(document.getValue("Project"))) {
				project = document.followLink("Project", false);
			}
			
			if (project != null) {
				if (application.hasModule(HOAIModule.MODULE_NAME)) {
					hoai = true;
				}

				Project projectUtil = new Project(project);
				CollectionDocument projects = projectUtil.getSubprojects(true, false);
				CollectionDocument states = new CollectionDocument(application);
				// The parent project is added last, so its own billable state is offered together
				// with those of its subprojects. With the HOAI module, HOAI projects are left out.
				projects.addDocument(project);
				if (hoai) {
					for (Document listProject : projects) {
						if (HOAIUtils.isHOAIProject(application, listProject) == false) {
							Document state = State.getBillableState(application, listProject);
							if (state != null) {
								states.addDocument(state);
							}
						}
					}
					selection.add(states, false);

				} else {
					for (Document listProject : projects) {
						Document state = State.getBillableState(application, listProject);
						if (state != null) {
							states.addDocument(state);
						}
					}
					selection.add(states, false);
					
				}
			}
		} catch (DataNotFoundException e) {
			application.log(e);
		} catch (AccessException e) {
			application.log(e);
		}
		return selection;
	}

	private static DateTime[] expandInterval(Document document, DateTime[] frame) {
		Application application = document.getApplication();
		
		// initializing local variables with the values of 'frame'
		DateTime localBegin = null;
		if (frame[0] != null) {
			localBegin = new DateTime(frame[0]);
		}

		DateTime localEnd = null;
		if (frame[1] != null) {
			localEnd = new DateTime(frame[1]);
		}
		
		// Documents of any other type pass through with the frame unchanged.
		if (document.getType().equals("Receipt") ||
				document.getType().equals("ItemSheet") ||
				document.getType().equals(DocumentType.TIME_TRACKING_DONE)) {
			DateTime date = null;
			if (!document.getValue("Date").isNull()) {
				date = document.dateValue("Date");
			}
			if (date != null) {
				if (localBegin == null) {
					localBegin = date;
				}
				else if (date.compareTo(localBegin) < 0) {
					localBegin = date;
				}

				if (localEnd == null) {
					localEnd = date;
				}
				else if (localEnd.compareTo(date) < 0) {
					localEnd = date;
				}
			}
		}
		else if  (document.getType().equals("Travel")) {
			DateTime date1 = null;
			if (!document.getValue("TimeBegin").isNull()) {
				date1 = document.dateValue("TimeBegin");
			}
			DateTime date2 = null;
			if (!document.getValue("TimeEnd").isNull()) {
				date2 = document.dateValue("TimeEnd");
			}
			
			if (date1 != null) {
				if (localBegin == null) {
					localBegin = date1;
				}
				else if (date1.compareTo(localBegin) < 0) {
					localBegin = date1;
				}
				// The end is taken from TimeEnd only when TimeBegin is set. If TimeEnd is null it
				// can replace a known end with null, or be compared while null.
				if (localEnd == null) {
					localEnd = date2;
				}
				else if (localEnd.compareTo(date2) < 0) {
					localEnd = date2;
				}
			}
		} 
		else if  (document.getType().equals("Drive")) {
			DateTime date1 = null;
			if (!document.getValue("DriveBegin").isNull()) {
				date1 = document.dateValue("DriveBegin");
			}
			DateTime date2 = null;
			if (!document.getValue("DriveEnd").isNull()) {
				date2 = document.dateValue("DriveEnd");
			}
			
			if (date1 != null) {
				if (localBegin == null) {
					localBegin = date1;
				}
				else if (date1.compareTo(localBegin) < 0) {
					localBegin = date1;
				}
				if (localEnd == null) {
					localEnd = date2;
				}
				else if (localEnd.compareTo(date2) < 0) {
					localEnd = date2;
				}
			}
		}
		else if (document.getType().equals("ForeignInvoiceLine")) {
			// The dates come from the linked foreign invoice, not from the line itself.
			// InvoiceDate stands in for a missing DateBegin or DateEnd, and any failure is only
			// logged, leaving the frame unchanged.
			try {
				Document foreignInvoice = document.followLink("Invoice");
				if (foreignInvoice != null) {
					DateTime date1 = null;
					if (!foreignInvoice.getValue("DateBegin").isNull()) {
						date1 = foreignInvoice.dateValue("DateBegin");
					}
					else {
						date1 = foreignInvoice.dateValue("InvoiceDate");
					}
					DateTime date2 = null;
					if (!foreignInvoice.getValue("DateEnd").isNull()) {
						date2 = foreignInvoice.dateValue("DateEnd");
					}
					else {
						date2 = foreignInvoice.dateValue("InvoiceDate");
					}
					
					if (date1 != null) {
						if (localBegin == null) {
							localBegin = date1;
						}
						else if (date1.compareTo(localBegin) < 0) {
							localBegin = date1;
						}
						if (localEnd == null) {
							localEnd = date2;
						}
						else if (localEnd.compareTo(date2) < 0) {
							localEnd = date2;
						}
					}
				}
			}
			catch (Exception ex) {
				application.log(ex);
			}
		}
		
		DateTime[] result = { localBegin, localEnd };
		return result;
	}
	
	/**
	 * Sets the <code>BillingPeriod</code> of the invoice if the project has an entry in the
	 * field <code>TypeCommision</code>.
	 *
	 * @param invoiceHeader the invoice object.
	 */
	public static void presetBillingPeriod(Document invoiceHeader) {
		Value presetBillingPeriod = invoiceHeader.getProperty("PresetBillingPeriod");
		Application application = invoiceHeader.getApplication();
		Document project = null;
		if (invoiceHeader.hasValue("Project")
			&& !invoiceHeader.getValue("Project").isNull()) {
			DocumentLink projectLink = invoiceHeader.documentLinkValue("Project");
			projectLink.setAccessControl(false);
			try {
				project = (Document)application.getDocument(projectLink);
			}
			catch (AccessException ex) {
				application.log(ex);
			}
			catch (DataNotFoundException ex) {
				application.log(ex);
			}

		}
		// check if possible to preset the BillingPeriod
		if (project != null && presetBillingPeriod != null && presetBillingPeriod.booleanValue()) {
			// check if project has entry in TypeCommision and set BillingPeriod
			if (!project.getValue("TypeCommision").isNull()) {
				// fill the billingPeriod field
				if (project.stringValue("TypeCommision").equals("Festpreis")) {
					ServerCollectionManager collectionManager = Server.getServerCollectionManager();
					ValueList billingCollection = collectionManager.getCollection(application.getClientId(), "Billing");
					// A fixed-price commission maps to Service only when the client's Billing
					// collection has Service but no Fixed. In every other case, Fixed is used even
					// if the collection lacks it.
					if (!billingCollection.contains(new Value("Fixed")) &&
						billingCollection.contains(new Value("Service"))) {
						invoiceHeader.setValue("BillingPeriod", new Value("Service"));
					} else {
						invoiceHeader.setValue("BillingPeriod", new Value("Fixed"));
					}
					// The preset is marked unchanged so it does not count as a user edit.
					invoiceHeader.getValue("BillingPeriod").setUnchanged();
				} // end if project has a fixprice commision
				else { // all other cases Aufwandsabrechnung
					invoiceHeader.setValue("BillingPeriod", new Value("Expense"));
					invoiceHeader.getValue("BillingPeriod").setUnchanged();
				}
			} // end if commision
		}

		// For HOAI projects this overrides every earlier choice with Service, whether or not
		// presetting is enabled. Unlike the other branches, it is not marked unchanged.
		if (application.hasModule(HOAIModule.MODULE_NAME) && HOAIUtils.isHOAIProjectORLinkToProject(invoiceHeader)) {
			invoiceHeader.setValue("BillingPeriod", new Value("Service"));
		} // end if application has HOAI Module
	}
}
