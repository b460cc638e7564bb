package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.charts.InvoiceBinz_TimeSheet;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.DeliveryNoteStatus;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.pmkernel.util.ConfirmationUtils;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;
import de.norvovex.project.printing.InvoicePrintOut;
import de.norvovex.project.printing.PlaceholderCalculation;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.project.printing.SimplePrinter;
import de.norvovex.projectile.Projectile;
import de.norvovex.templates.application.BackendListener_DeliveryNote;
import de.norvovex.views.invoice.PrintInvoice_Address;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Frontend handlers for the delivery note view. The status flow the handlers keep is: a null
 * status counts as NO_DELIVERYNOTE; include sets BILLED; sign needs a status other than
 * NO_DELIVERYNOTE and CANCELLED; cancel is allowed from any status but NO_DELIVERYNOTE and
 * CANCELLED; only a CANCELLED note can be duplicated. Edits to content pass checkStatus, which
 * allows them only while the status is NO_DELIVERYNOTE.
 */
public class FrontendListener_DeliveryNote extends AbstractFrontendListener {


	public void afterViewCreation( ActionEvent event, View view ) {
		final Document document = view.getDocument();
		loadDocuments( view, "Offer" );
		loadDocuments( view, "ConfirmationHeader" );
		// Orders are loaded only when the document type has an Order field.
		if( document.hasValue( "Order" ) ) {
			loadOrders( view );
		}
		InvoiceHeader.loadInvoiceAdresses( view );
		// Loading the collections may set field values. When the state is non zero, the document
		// is marked unchanged and set to state 1, so these automatic changes do not count as user
		// edits.
		if(view.getDocument().getState() != 0) {
			view.getDocument().setUnchanged();
			view.getDocument().setState((byte)1);
			view.redisplay();
		}
	}
	
	public void afterTabChange( ActionEvent event, View view ) {
		InvoiceHeader.loadInvoiceAdresses( view );
		view.redisplay();
	}

	public void onConfirm_Project( ActionEvent event, View view ) {
		final Document document = view.getDocument();
		Application application = document.getApplication();
		loadDocuments( view, "Offer" );
		loadDocuments( view, "ConfirmationHeader" );
		if( document.hasValue( "Order" ) ) {
			loadOrders( view );
		}
		InvoiceHeader.loadInvoiceAdresses( view );
		// An overlap only warns the user. The project is still kept and the view redisplayed.
		Document overlapDeliveryNote = BackendListener_DeliveryNote.checkForDeliveryNoteOverlap(document);
		if(overlapDeliveryNote != null) {
			LocalizedString message = new LocalizedString("Error", "The time span of this delivery note overlaps with another delivery note previously created: '$0'", overlapDeliveryNote.getDisplayName());
			view.showDialog( new ViewDialog( (byte) 1, message.toString(application), null ) );
		}
		view.redisplay();
	}
	
	public void onConfirm_Offer( ActionEvent event, View view ) {
		final Document document = view.getDocument();
		loadDocuments( view, "Offer" );
		loadDocuments( view, "ConfirmationHeader" );
		if( document.hasValue( "Order" ) ) {
			loadOrders( view );
		}
		view.redisplay();
	}

	public void removeLinkToOriginalDeliveryNote( ActionEvent event, View view ) {
		// The handlers that call checkSaved leave nothing half done: they stop before any action
		// when the note is not yet saved.
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if(document.hasValue("OriginalDeliveryNote")) {
			// A Value of type 8 is what this class writes to clear a link field, as loadDocuments
			// and loadOrders also do.
			document.setValue("OriginalDeliveryNote", new Value((byte) 8));
			try {
				document.save(true);
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (ApplicationException aex) {
				application.log(aex);
			}
			view.redisplay();
		}
	}
	
	/**
	 * Includes all job logs into the invoice image.
	 */
	public void includeJobs( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if( !checkStatus( document, application, view ) ) return;
		InvoiceHeader.showEmployeeSelection(document, false, false, view);
	}

	public void includeReceipts( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if( !checkStatus( document, application, view ) ) return;
		CollectionDocument selection = InvoiceHeader.showInvoiceableReceipts( document );
		// SelectAndIncludeUtil fires the named action event later. Storing the view under
		// "CurrentInvoice" lets that handler find the note to include into.
		application.putData("CurrentInvoice", view);
		SelectAndIncludeUtil.show( application, "actionEvent:IncludeReceipts", selection, null );
	}

	public void includeDrives( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if( !checkStatus( document, application, view ) ) return;
		CollectionDocument selection = InvoiceHeader.showInvoiceableDrives( document );
		application.putData("CurrentInvoice", view);
		SelectAndIncludeUtil.show( application, "actionEvent:IncludeDrives", selection, null );
	}

	public void includeTravels( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if( !checkStatus( document, application, view ) ) return;
		CollectionDocument selection = InvoiceHeader.showInvoiceableTravels( document );
		application.putData("CurrentInvoice", view);
		SelectAndIncludeUtil.show( application, "actionEvent:IncludeTravels", selection, null );
	}

	public void includeItemSheets( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if( !checkStatus( document, application, view ) ) return;
		CollectionDocument selection = InvoiceHeader.showInvoiceableItemSheets( document );
		application.putData("CurrentInvoice", view);
		SelectAndIncludeUtil.show( application, "actionEvent:IncludeItemSheets", selection, null );
	}

	public void includeForeignInvoices( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if( !checkStatus( document, application, view ) ) return;
		CollectionDocument selection = InvoiceHeader.showInvoiceableForeignInvoiceLines( document );
		application.putData("CurrentInvoice", view);
		SelectAndIncludeUtil.show( application, "actionEvent:IncludeForeignInvoices", selection, null );
	}
	
	/**
	 * All invoiceable costs are gathered into one selection, one sorted block per kind, in a fixed
	 * order: receipts, direct costs, drives, travels, item sheets, foreign invoice lines. Each
	 * entry's caption shows its amount with 2 decimals; the amount field differs by kind.
	 */
	public void includeAllCosts( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if( !checkStatus( document, application, view ) ) return;
		
		CollectionDocument selection = new CollectionDocumentImpl(application, application.getCaption("Document", "AddInvoiceAllCosts"), false);
		
		// add all receipts
		CollectionDocument receipts = InvoiceHeader.showInvoiceableReceipts( document );
		receipts.getCollection().sort(application);
		for(int i=0; i<receipts.getDocumentCount(); i++) {
			DocumentLink receipt = receipts.getDocumentLink(i);
			receipt.setAccessControl(false);
			String tempCaption = application.getCaption(receipt, true) + " " + StringUtils.printPrecision(receipt.getDocument().doubleValue("Amount"), 2);
			receipt.setTempCaption(tempCaption);
			selection.addDocumentLink(receipt);
		}
		
		// add all direct costs
		CollectionDocument directCosts = InvoiceHeader.showInvoiceableDirectCosts( document );
		directCosts.getCollection().sort(application);
		for(int i=0; i<directCosts.getDocumentCount(); i++) {
			DocumentLink directCost = directCosts.getDocumentLink(i);
			directCost.setAccessControl(false);
			String tempCaption = application.getCaption(directCost, true) + " " + StringUtils.printPrecision(directCost.getDocument().doubleValue("Amount"), 2);
			directCost.setTempCaption(tempCaption);
			selection.addDocumentLink(directCost);
		}
		
		// add all drives
		CollectionDocument drives = InvoiceHeader.showInvoiceableDrives( document );
		drives.getCollection().sort(application);
		for(int i=0; i<drives.getDocumentCount(); i++) {
			DocumentLink drive = drives.getDocumentLink(i);
			drive.setAccessControl(false);
			String tempCaption = application.getCaption(drive, true) + " " + StringUtils.printPrecision(drive.getDocument().doubleValue("Amount"), 2);
			drive.setTempCaption(tempCaption);
			selection.addDocumentLink(drive);
		}
		
		// add all travels
		CollectionDocument travels = InvoiceHeader.showInvoiceableTravels( document );
		travels.getCollection().sort(application);
		for(int i=0; i<travels.getDocumentCount(); i++) {
			DocumentLink travel = travels.getDocumentLink(i);
			// Travels are the only entries that keep access control and show no amount in the
			// caption.
			String tempCaption = application.getCaption(travel, true);
			travel.setTempCaption(tempCaption);
			selection.addDocumentLink(travel);
		}
		
		// add all item sheets
		CollectionDocument itemSheets = InvoiceHeader.showInvoiceableItemSheets( document );
		itemSheets.getCollection().sort(application);
		for(int i=0; i<itemSheets.getDocumentCount(); i++) {
			DocumentLink itemSheet = itemSheets.getDocumentLink(i);
			itemSheet.setAccessControl(false);
			String tempCaption = application.getCaption(itemSheet, true) + " " + StringUtils.printPrecision(itemSheet.getDocument().doubleValue("AmountTotal"), 2);
			itemSheet.setTempCaption(tempCaption);
			selection.addDocumentLink(itemSheet);
		}
		
		// add all foreign invoices
		CollectionDocument foreignInvoices = InvoiceHeader.showInvoiceableForeignInvoiceLines( document );
		foreignInvoices.getCollection().sort(application);
		for(int i=0; i<foreignInvoices.getDocumentCount(); i++) {
			DocumentLink foreignInvoice = foreignInvoices.getDocumentLink(i);
			foreignInvoice.setAccessControl(false);
			String tempCaption = application.getCaption(foreignInvoice, true) + " " + StringUtils.printPrecision(foreignInvoice.getDocument().doubleValue("AmountInternal"), 2);
			foreignInvoice.setTempCaption(tempCaption);
			selection.addDocumentLink(foreignInvoice);
		}
		
		// The collection type is set to "AddInvoice" so the selection is shown as an invoice add
		// list.
		selection.setType("AddInvoice");
		application.putData("CurrentInvoice", view);
		SelectAndIncludeUtil.show( application, "actionEvent:IncludeAllCosts", selection, null );
	}

	public void includeDeliveryNote( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		// A null status field counts as NO_DELIVERYNOTE, so stringValue is only read when a value
		// is present.
		String status = DeliveryNoteStatus.NO_DELIVERYNOTE.toString(); 
		if(!document.getValue("DeliveryNoteStatus").isNull()) {
			status = document.stringValue("DeliveryNoteStatus");
		}
		// The BILLED check comes before checkStatus so that a note already included gets the more
		// specific warning. checkStatus still rejects SIGNED and CANCELLED notes.
		if(status.equals(DeliveryNoteStatus.BILLED.toString())) {
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Warning", "Delivery note has already been included"), null ) );
			return;
		}
		if( !checkStatus( document, application, view ) ) return;
		// set items so that they cannot be included into another delivery note
		document.setValue("DeliveryNoteStatus", DeliveryNoteStatus.BILLED.toString());
		document.setValue("DateBilled", application.now());
		try {
			document.save(true);
			// rightsChanged is called only after a successful save. If save throws, the catch
			// below skips it and the lines are not touched either.
			document.rightsChanged();
			// loop for all positions
			boolean noDeliveryNoteLines = false;
			// Each line shown in the DeliveryNoteLines sub list gets rightsChanged, so its rights
			// follow the note's new status. A line that fails is logged and the loop goes on with
			// the next one.
			if(view != null) {
				final ViewComponent component = view.get("DeliveryNoteLines");
				if(component == null) noDeliveryNoteLines = true;
				else if (component instanceof ParentComponent) {
					final View subView = ((ParentComponent) component).getSubView();
					if (!(subView instanceof EditListView)) {
						noDeliveryNoteLines = true;
					} else {
						EditListView listView = (EditListView) subView;
						// An empty list leaves noDeliveryNoteLines true, and then no line is
						// touched. The flag is not read after this block.
						if(listView.size() < 1) noDeliveryNoteLines = true;
						if(!noDeliveryNoteLines) {
							for(int i=0; i<listView.size(); i++) {
								try {
									Document doc = ((EditListView) subView).getDocument(i);
									// set the right as changed
									doc.rightsChanged();
								} catch (DatastoreException ex) {
									application.log(ex);
								} catch (AccessException ex) {
									application.log(ex);
								} 
							}
						}
					}
				}
			}
		} catch (DatastoreException ex) {
			application.log(ex);
		} catch (ApplicationException ex) {
			application.log(ex);
		}
	}

	public void signDeliveryNote( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		String status = DeliveryNoteStatus.NO_DELIVERYNOTE.toString(); 
		if(!document.getValue("DeliveryNoteStatus").isNull()) {
			status = document.stringValue("DeliveryNoteStatus");
		}
		if(status.equals(DeliveryNoteStatus.NO_DELIVERYNOTE.toString())) {
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Warning", "Delivery note has not yet been included, only included documents may be signed"), null ) );
			return;
		}
		if(status.equals(DeliveryNoteStatus.CANCELLED.toString())) {
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Warning", "Delivery note has already been cancelled"), null ) );
			return;
		}
		// set items as signed
		document.setValue("DeliveryNoteStatus", DeliveryNoteStatus.SIGNED.toString());
		// safe document
		try {
			document.save(true);
			document.rightsChanged();
		} catch (DatastoreException ex) {
			application.log(ex);
		} catch (ApplicationException ex) {
			application.log(ex);
		}
	}

	public void cancelDeliveryNote( ActionEvent event, View view ) {
		Document document = view.getDocument();
		Application application = document.getApplication();
		String status = DeliveryNoteStatus.NO_DELIVERYNOTE.toString(); 
		if(!document.getValue("DeliveryNoteStatus").isNull()) {
			status = document.stringValue("DeliveryNoteStatus");
		}
		if(status.equals(DeliveryNoteStatus.NO_DELIVERYNOTE.toString())) {
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Warning", "Delivery note has not yet been included, only included documents may be cancelled"), null ) );
			return;
		}
		if(status.equals(DeliveryNoteStatus.CANCELLED.toString())) {
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Warning", "Delivery note has already been cancelled"), null ) );
			return;
		}
		// set items so that they cannot be included into another delivery note but set date cancelled
		document.setValue("DeliveryNoteStatus", DeliveryNoteStatus.CANCELLED.toString());
		document.setValue("DateCancelled", application.now());
		// safe document
		try {
			document.save(true);
			document.rightsChanged();
		} catch (DatastoreException ex) {
			application.log(ex);
		} catch (ApplicationException ex) {
			application.log(ex);
		}
	}

	public void newFromCancelledDeliveryNote( ActionEvent event, View view ) {
		Document document = view.getDocument();
		Application application = document.getApplication();
		String status = DeliveryNoteStatus.NO_DELIVERYNOTE.toString(); 
		if(!document.getValue("DeliveryNoteStatus").isNull()) {
			status = document.stringValue("DeliveryNoteStatus");
		}
		// Duplication is allowed only from CANCELLED, so the copy never exists beside a live
		// original over the same items.
		if(!status.equals(DeliveryNoteStatus.CANCELLED.toString())) {
			String message = application.getCaption("Warning", "Only cancelled delivery notes may be duplicated") + ". " + application.getCaption("Warning", "Cancel this delivery note first");
			view.showDialog( new ViewDialog( (byte) 1, message, null ) );
			return;
		}
		// create new document
		Document newDeliveryNote = application.createDocument("DeliveryNote");
		try { 
			// copy data 
			newDeliveryNote.setValue("Description", document.getValue("Description"));
			newDeliveryNote.setValue("Project", document.getValue("Project"));
			newDeliveryNote.setValue("DateBegin", document.getValue("DateBegin"));
			newDeliveryNote.setValue("DateEnd", document.getValue("DateEnd"));
			newDeliveryNote.setValue("DeliveryNoteAmount", document.getValue("DeliveryNoteAmount"));
			newDeliveryNote.setValue("ValueAddedTax", document.getValue("ValueAddedTax"));
			newDeliveryNote.setValue("DeliveryNoteTotal", document.getValue("DeliveryNoteTotal"));
			newDeliveryNote.setValue("CashDiscount", document.getValue("CashDiscount"));
			newDeliveryNote.setValue("BillingPeriod", document.getValue("BillingPeriod"));
			newDeliveryNote.setValue("Percent", document.getValue("Percent"));
			newDeliveryNote.setValue("Offer", document.getValue("Offer"));
			newDeliveryNote.setValue("Employee", document.getValue("Employee"));
			newDeliveryNote.setValue("DeliveryNoteDate", document.getValue("DeliveryNoteDate"));
			newDeliveryNote.setValue("Rate", document.getValue("Rate"));
			newDeliveryNote.setValue("Note", document.getValue("Note"));
			// The copy points back to the note it was made from. removeLinkToOriginalDeliveryNote
			// clears this link later.
			Value deliveryNoteDocumentLink = new Value(new DocumentLink(document));
			newDeliveryNote.setValue("OriginalDeliveryNote", deliveryNoteDocumentLink);
			newDeliveryNote.save(true);
		} catch (ApplicationException ex) {
			application.log(ex);
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Error", "Delivery note could not be saved"), null ) );
			return;
		} catch (DatastoreException ex) {
			application.log(ex);
		}
		// The amount is rebuilt from the copied lines and not taken from the header. Each line is
		// rounded to 2 decimals before summing; e.g. 10.005 and 20.004 add to 30.01 (10.01 +
		// 20.00), not 30.009. A line whose document cannot be read is skipped and adds nothing to
		// the sum.
		ValueList deliveryNoteLines = document.collectionValue("DeliveryNoteLines");  
		double deliveryNoteLineSum = 0;
		//Liste durchgehen, alle LieferscheinPositionen holen, und diese kopieren
		for (int i=0; i<deliveryNoteLines.size(); i++) { 
			Document newDeliveryNoteLine = application.createDocument("DeliveryNoteLine");
			//altes Dokument hinzufügen
			Value oldLineKey = new Value(deliveryNoteLines.get(i).documentLinkValue());
			DocumentLink link = oldLineKey.documentLinkValue(); 
			link.setAccessControl(false);
			Document oldLineDoc = null; 
			try {
				oldLineDoc = application.getDocument(link);              
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException e) {
				application.log(e);
			}
			// copy data
			if(oldLineDoc != null){
				newDeliveryNoteLine.setValue("DeliveryNote", new Value(new DocumentLink(newDeliveryNote)));
				newDeliveryNoteLine.setValue("Description", new Value(oldLineDoc.getValue("Description")));
				newDeliveryNoteLine.setValue("AmountExternal", new Value(oldLineDoc.getValue("AmountExternal")));
				newDeliveryNoteLine.setValue("Hours", new Value(oldLineDoc.getValue("Hours")));
				newDeliveryNoteLine.setValue("AmountInternal", new Value(oldLineDoc.getValue("AmountInternal")));
				newDeliveryNoteLine.setValue("Cost", new Value(oldLineDoc.getValue("Cost")));
				newDeliveryNoteLine.setValue("Note", new Value(oldLineDoc.getValue("Note")));
				// delivery note amount
				double amount = oldLineDoc.doubleValue("AmountExternal") ;
				Value amountRounded = new Value(amount);
				amountRounded.round(2);
				deliveryNoteLineSum += amountRounded.doubleValue();
				// copy source link, if there is any
				if(oldLineDoc.getValue("Source").documentLinkValue() != null) {
					newDeliveryNoteLine.setValue("Source", new Value(oldLineDoc.getValue("Source")));
				}
				try {
					newDeliveryNoteLine.save(true);
					// A line is added to the new collection only after its own save has succeeded.
					newDeliveryNote.collectionValue("DeliveryNoteLines").add(new Value(new DocumentLink(newDeliveryNoteLine)));
				} catch (DatastoreException ex) {
					application.log(ex);
				} catch (ApplicationException ex) {
				} 
			}}
		// set delivery note amount
		try {
			// This overwrites the amount copied from the original header with the rounded line
			// sum. DeliveryNoteTotal stays as copied and is not recomputed.
			newDeliveryNote.setValue("DeliveryNoteAmount", deliveryNoteLineSum);
			newDeliveryNote.save(true);
			application.showDocument(newDeliveryNote);
		} catch (ApplicationException ex) {
		} catch (DatastoreException ex) {
			application.log(ex);
		}
	}
	
	/**
	 * Unlike duplication, this handler has no status check. It can run for a note in any state,
	 * and it does not change the delivery note itself.
	 */
	public void newInvoiceFromDeliveryNote( ActionEvent event, View view ) {
		Document document = view.getDocument();
		Application application = document.getApplication();
		// create new document
		Document newInvoice = application.createDocument("InvoiceHeader");
		try { 
			// copy data
			newInvoice.setValue("Description", document.getValue("Description"));
			newInvoice.setValue("Project", document.getValue("Project"));
			newInvoice.setValue("DateBegin", document.getValue("DateBegin"));
			newInvoice.setValue("DateEnd", document.getValue("DateEnd"));
			// Delivery note fields are mapped to invoice fields: DeliveryNoteAmount goes to
			// InvoiceAmount, DeliveryNoteTotal to InvoiceTotal, and DeliveryNoteDate to
			// InvoiceDate. InvoiceAmount is replaced by the line sum further below.
			newInvoice.setValue("InvoiceAmount", document.getValue("DeliveryNoteAmount"));
			newInvoice.setValue("ValueAddedTax", document.getValue("ValueAddedTax"));
			newInvoice.setValue("InvoiceTotal", document.getValue("DeliveryNoteTotal"));
			newInvoice.setValue("CashDiscount", document.getValue("CashDiscount"));
			newInvoice.setValue("BillingPeriod", document.getValue("BillingPeriod"));
			newInvoice.setValue("Percent", document.getValue("Percent"));
			newInvoice.setValue("Offer", document.getValue("Offer"));
			newInvoice.setValue("Employee", document.getValue("Employee"));
			newInvoice.setValue("InvoiceDate", document.getValue("DeliveryNoteDate"));
			newInvoice.setValue("Rate", document.getValue("Rate"));
			newInvoice.setValue("Note", document.getValue("Note"));
			newInvoice.save(true);
		} catch (ApplicationException ex) {
			application.log(ex);
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Error", "Invoice could not be saved"), null ) );
			return;
		} catch (DatastoreException ex) {
			application.log(ex);
		}

		// Rounding and skip rules here are the same as in newFromCancelledDeliveryNote. Each line
		// amount is rounded to 2 decimals before it is added.
		ValueList deliveryNoteLines = document.collectionValue("DeliveryNoteLines");  
		double deliveryNoteLineSum = 0;
		// liste durchgehen, alle LieferscheinPositionen holen, und diese kopieren
		for (int i=0; i<deliveryNoteLines.size(); i++) { 
			Document newInvoiceLine = application.createDocument("InvoiceLine");
			// altes dokument hinzufuegen
			Value oldLineKey = new Value(deliveryNoteLines.get(i).documentLinkValue());
			DocumentLink link = oldLineKey.documentLinkValue(); 
			link.setAccessControl(false);
			Document oldLineDoc = null; 
			try {
				oldLineDoc = application.getDocument(link);              
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException e) {
				application.log(e);
			}
			// copy data
			if(oldLineDoc != null){
				newInvoiceLine.setValue("Invoice", new Value(new DocumentLink(newInvoice)));
				newInvoiceLine.setValue("Description", new Value(oldLineDoc.getValue("Description")));
				newInvoiceLine.setValue("AmountExternal", new Value(oldLineDoc.getValue("AmountExternal")));
				newInvoiceLine.setValue("Hours", new Value(oldLineDoc.getValue("Hours")));
				newInvoiceLine.setValue("AmountInternal", new Value(oldLineDoc.getValue("AmountInternal")));
				newInvoiceLine.setValue("Cost", new Value(oldLineDoc.getValue("Cost")));
				newInvoiceLine.setValue("Note", new Value(oldLineDoc.getValue("Note")));
				// invoice header amount
				double amount = oldLineDoc.doubleValue("AmountExternal") ;
				Value amountRounded = new Value(amount);
				amountRounded.round(2);
				deliveryNoteLineSum += amountRounded.doubleValue();
				// copy source link, if there is any
				if(oldLineDoc.getValue("Source").documentLinkValue() != null) {
					newInvoiceLine.setValue("Source", new Value(oldLineDoc.getValue("Source")));
				}
				try {
					newInvoiceLine.save(true);
					newInvoice.collectionValue("InvoiceLines").add(new Value(new DocumentLink(newInvoiceLine)));
				} catch (DatastoreException ex) {
					application.log(ex);
				} catch (ApplicationException ex) {
				}
			}
		} 
		// set invoice amount
		try {
			// The header gets the rounded sum of the copied lines. InvoiceTotal keeps the value
			// copied from the delivery note.
			newInvoice.setValue("InvoiceAmount", deliveryNoteLineSum);
			newInvoice.save(true);
			application.showDocument(newInvoice);
		} catch (ApplicationException ex) {
		} catch (DatastoreException ex) {
			application.log(ex);
		}
	}

	public void deleteDeliveryNote( ActionEvent event, View view ) {
		Document document = view.getDocument();
		Application application = document.getApplication();
		String status = DeliveryNoteStatus.NO_DELIVERYNOTE.toString(); 
		if(!document.getValue("DeliveryNoteStatus").isNull()) {
			status = document.stringValue("DeliveryNoteStatus");
		}
		// Only a note in NO_DELIVERYNOTE or CANCELLED may be deleted. The actual delete runs in
		// deleteDeliveryNoteYes after the user confirms.
		if(status.equals(DeliveryNoteStatus.BILLED.toString()) || status.equals(DeliveryNoteStatus.SIGNED.toString())) {
			String message = application.getCaption("Warning", "Delivery note has already been included, only cancelled delivery notes may be deleted") + ". " + application.getCaption("Warning", "Cancel this delivery note first");
			view.showDialog( new ViewDialog( (byte) 1, message, null ) );
			return;
		}
		// ask before deleting the document
		view.showDialog( new ViewDialog( (byte) 4, application.getCaption("Application", "Really delete the delivery note"), "actionEvent:DeleteDeliveryNote", ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions( application ) ) );
	}

	public void deleteDeliveryNoteYes( ActionEvent event, View view ) {
		Document document = view.getDocument();
		Application application = document.getApplication();
		Value oldStatus = new Value(document.getValue("DeliveryNoteStatus"));
		try {
			// set items so that they can be included into a new delivery note
			document.setValue("DeliveryNoteStatus", new Value(DeliveryNoteStatus.NO_DELIVERYNOTE.toString()));
			document.save(true);
			document.rightsChanged();
			document.delete(true, true, ArchiveManagerContainer.DEFAULT);
			application.close(view);
		} catch (DatastoreException ex) {
			application.log( ex );
		} catch (AccessException ex) {
			application.log( ex );
			document.setValue("DeliveryNoteStatus", oldStatus);
			try {
				document.save(true);
				document.rightsChanged();
			} catch (DatastoreException dex) {
				application.log( dex );
			} catch (ApplicationException aex) {
				application.log( aex );
			}
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Warning", "Delivery note could not be deleted"), null ) );
		} catch (ApplicationException ax) {
		}
	}

	public void addTradeDiscountPosition( ActionEvent event, View view ) {
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		if( !checkStatus( document, application, view ) ) return;
		// check preconditions
		boolean ok = true;
		// A discount position needs a project that is external and has a customer. A note without
		// a project is refused as well.
		if(!document.getValue("Project").isNull()) {
			Document project=null;
			try {
				DocumentLink prjKey = document.getValue("Project").documentLinkValue();
				prjKey.setAccessControl(false);
				project = application.getDocument(prjKey);
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ea) {
				application.log(ea);
			}
			if(project == null || !project.booleanValue("External")) ok = false;
			else if(project.getValue("Customer").isNull()) ok = false;
		} else ok = false;
		if(ok) {
			InvoiceHeader.createTradeDiscountPosition(document, true);
		} else {
			String message = application.getCaption("Error", "Discount positions may only be created for when projects are external and a customer exist");
			view.showDialog( new ViewDialog( (byte) 1, message, null ) );
		}
	}
	
	public void timeSheet1104( ActionEvent event, View view ) {
		if(!checkSaved( view)) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );

		try {
			InvoiceBinz_TimeSheet ts = new InvoiceBinz_TimeSheet(application);
			ts.timeSheet(document, projectile, application);
		} catch (ApplicationException ex) {
			application.log(ex);
		}
	}

	public void printDocument( ActionEvent event, View view ) throws Exception {
		if( !checkSaved( view ) ) return;
		
		Document document = view.getDocument();
		Application application = document.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		
		PrintingSettings printingSettings = projectile.getPrintingSettings();
		boolean enableOpenOffice = printingSettings.getEnableOpenOffice();
		boolean international = isInternational( document );
		
		// With OpenOffice printing, placeholders are filled by DeliveryNotePlaceholderCalculation,
		// which goes through the same writeData. Otherwise an RTF template is chosen by language,
		// and the file is written under the invoice path and offered as a download.
		if (enableOpenOffice) {
			final TemplateReplacer template = new TemplateReplacer(document);
			SimplePrinter printer = new SimplePrinter(view);
			printer.setTemplateReplacer(template);
			printer.setPlaceholderCalculation(new DeliveryNotePlaceholderCalculation(document, international));
			printer.print();
		} else {
			String fileServlet = FileUtils.getUrlBase( application, true );
			String filesetName = "";
			String printFileName = projectile.getInvoicePath();
			String name = document.stringValue( "DeliveryNote" );
			// The invoice directory is created before the file name is added, so mkdirs makes the
			// directory and never a folder named after the file.
			new File( printFileName ).mkdirs();
			printFileName += File.separator + "DeliveryNote_" + name + ".rtf";
			filesetName += "DeliveryNote_" + name + ".rtf";
		
			String applicationPath = Fullname.fullname(".");
			String invoiceTemplate;
			if (international) {
				invoiceTemplate = applicationPath + File.separatorChar
						+ application.getSystemProperty("DeliveryTemplateEngl").stringValue();
			} else {
				invoiceTemplate = applicationPath + File.separatorChar
						+ application.getSystemProperty("DeliveryTemplate").stringValue();
			}

			TemplateReplacer template = new TemplateReplacer(invoiceTemplate);
			writeData(template, document, international);
			
			template.print(printFileName, fileServlet + "?f=" + "$invoices/DeliveryNote_" + name);
			template.finalize();
			String purpose = "Delivery Note";

			DownloadableFileset fileset = new DownloadableFileset( "$invoices/", (ServletApplication) application, false );
			fileset.add( filesetName );
			FilesetView filesetView = new FilesetView( (ServletApplication) application, application.getCaption( "Application", purpose ), fileset, "_new" );
			application.show( filesetView );	
		}
	}
	
	
	
	
	
	
	
	private class DeliveryNotePlaceholderCalculation implements PlaceholderCalculation {
		private Document document;
		private boolean international;
		
		public DeliveryNotePlaceholderCalculation(Document document, boolean international) {
			this.document = document;
			this.international = international;
		}
		@Override
		public void calculate(TemplateReplacer templateReplacer) {
			FrontendListener_DeliveryNote.writeData(templateReplacer, document, international);
		}
	}
	
	public void designTemplate( ActionEvent event, View view ) throws Exception {
		Document document = view.getDocument();
		
		TemplateReplacer template = new TemplateReplacer(document);
		writeData(template, document, isInternational( document ));
		
		SimplePrinter printer = new SimplePrinter(view);
		printer.setTemplateReplacer(template);
		printer.designTemplate();
	}
	
	public static void writeData(TemplateReplacer template, Document document, boolean international)
	{
		Application application = document.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		
		Document invoiceProject = null;
		Currency projectCurrency = null;
		boolean setProjectCurrency = false;
		// The rate stays 1 in this method and is never changed, so every amount below is printed
		// in its stored value. Only the symbol and the precision follow the project currency.
		double projectCurrencyRate = 1d;
		
		// get project currency
		if(!document.getValue("Project").isNull()) {
			try {
				DocumentLink projectLink = document.documentLinkValue( "Project" );
				projectLink.setAccessControl(false);
				invoiceProject = application.getDocument(projectLink);
				if (invoiceProject != null && invoiceProject.hasValue("Currency") && !invoiceProject.getValue("Currency").isNull())
					projectCurrency = projectile.getCurrencyByLink(invoiceProject.documentLinkValue("Currency"));			
			} catch (AccessException ex) {
				application.handleException(ex);
			} catch (DatastoreException ex) {
				application.handleException(ex);
			}
		}
		
		// set project currency
		if (projectCurrency != null && !projectCurrency.equals(projectile.getDefaultCurrency()))
			setProjectCurrency = true;
				
		int printPrecision = 2;
        String printConstant = "";
        String symbol1 = "";
        if (!setProjectCurrency) {
            printPrecision = projectile.getDefaultCurrency().getPrecision();
            printConstant = projectile.getDefaultCurrency().getPrintConstant();
            symbol1 = printConstant;
        } else {
            printPrecision = projectCurrency.getPrecision();
            printConstant = projectCurrency.getPrintConstant();
            symbol1 = printConstant;
        }

		Document config = projectile.getCustomization("Projectile");
		// The RTF euro symbol replaces the print constant only when the customization asks for it
		// and the currency prints as "EUR". All other currencies keep their constant.
		if(config != null && config.hasValue( "PrintEuroSymbol" ) && config.booleanValue( "PrintEuroSymbol" ) && printConstant.equals("EUR")) 
			symbol1 = PrintOutUtils.EURO_SYMBOL_RTF;
		
		DateTime date = null;
		if(!document.getValue("DeliveryNoteDate").isNull()) date = document.dateValue("DeliveryNoteDate");
		double sum = 0;
		double total = 0;
		
		sum = document.doubleValue("DeliveryNoteAmount");
		total = document.doubleValue("DeliveryNoteTotal");
		
		template.replace("Waehrung", symbol1);
		
		DocumentLink mwstLink = document.documentLinkValue("ValueAddedTax");
		mwstLink.setAccessControl(false);
		Document mwstDocument = null;
		try {
			mwstDocument = application.getDocument(mwstLink);
		} catch (AccessException e) {
			application.handleException(e);
		} catch (DataNotFoundException e) {
			application.handleException(e);
		}
		double mwst = 0;
		if ( mwstDocument != null )
			mwst = mwstDocument.doubleValue("TaxAmount");
		template.replace("MwSt", new Value(mwst).stringValue());
		// The printed tax surcharge is not computed from the rate. It is the difference of the
		// rounded total and the rounded net, so the three printed amounts always add up. With
		// precision 2, a total of 119.004 and a net of 100.001 give 119.00 - 100.00 = 19.00.
		mwst = Value.round( total, printPrecision ) - Value.round( sum, printPrecision );
		template.replace("Mehrwertsteueraufschlag", StringUtils.printPrecision(mwst * projectCurrencyRate, printPrecision));
		template.replace("Nettobetrag", StringUtils.printPrecision(sum * projectCurrencyRate, printPrecision));
		template.replace("Gesamtbetrag", StringUtils.printPrecision(total * projectCurrencyRate, printPrecision));

		DateTime invoiceStart = null;
		DateTime invoiceEnd = null;
		if(!document.getValue("DateBegin").isNull()) {
			invoiceStart = document.dateValue("DateBegin");
			if(invoiceStart != null) {
				template.replace("RechnungsBeginn", invoiceStart.getDateString());
				template.replace("MonatAbrechnung", InvoiceHeader.formatDate(invoiceStart, false));
			}
		}
		if(!document.getValue("DateEnd").isNull()) {
			invoiceEnd = document.dateValue("DateEnd");
			if(invoiceEnd != null) {
				template.replace("RechnungsEnde", invoiceEnd.getDateString());
			}
		}
		if(document.getValue("DateBegin").isNull()) {
			if(date != null) template.replace("MonatAbrechnung", InvoiceHeader.formatDate(date, false));
		}
		if(document.hasValue("DeliveryNoteDate") && !document.getValue("DeliveryNoteDate").isNull()) {
			DateTime dnDate = document.dateValue("DeliveryNoteDate");
			if(dnDate != null) {
				template.replace("LieferscheinDatum", dnDate.getDateString());
			}	
		}
		
		String projektNummer = "";
		String projektBezeichnung = "";
		String projektArt = "";
		String managerName = "";
		String auftragsDatum = "";
		String auftragsNummer = "";
		String bestellNummer = "";
		
		if( !document.getValue( "Project" ).isNull() ){
			Document project=null;
			try {
				DocumentLink prjKey = document.documentLinkValue( "Project" );
				prjKey.setAccessControl(false);
				project = application.getDocument(prjKey); 
				projektNummer = project.stringValue("Project");
				if( !project.getValue( "Number" ).isNull() )
					projektNummer = project.stringValue("Number");
				projektBezeichnung = project.stringValue("Description");
				if( !project.getValue( "Category" ).isNull() )
					projektArt = project.stringValue("Category");
				if(project.hasValue("OrderNumber") && !project.getValue("OrderNumber").isNull()) {
					bestellNummer = project.stringValue("OrderNumber");
				}
				Project projectUtil = new Project(project);
				ValueList managers = projectUtil.getProjectManagers();
				if (managers.size() > 0) 
				{
					DocumentLink key = managers.get(0).documentLinkValue();
					key.setAccessControl(false);
					Document manager = null;
					key.setAccessControl(false);
					
					try { manager = application.getDocument(key); } 
					catch (AccessException e) {}
					catch (DatastoreException e) {application.handleException(e);}
					
					if (manager != null) {
						if (manager.hasValue("FirstName") && !manager.getValue("FirstName").isNull())
							managerName += manager.stringValue("FirstName");
						if (manager.hasValue("Name") && !manager.getValue("Name").isNull())
							managerName += " " + manager.stringValue("Name");
					}
				}
			}
			catch (AccessException ex) {}
			catch (DataNotFoundException ex) {}
		}
		if(document.hasValue("ConfirmationHeader") && !document.getValue("ConfirmationHeader").isNull()) {
			try {
				Document confDoc = document.followLink("ConfirmationHeader", false);
				if(confDoc != null) {
					if(!confDoc.getValue("Description").isNull()) auftragsNummer = confDoc.stringValue("Description");
					if(!confDoc.getValue("ConfirmationDate").isNull()) auftragsDatum = confDoc.stringValue("ConfirmationDate");
				}
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ea) {
			}	
		}
		template.replace("ManagerName", managerName);
		
		String lieferscheinNummer = document.stringValue("Description");
		String lieferscheinSchluessel = document.stringValue("DeliveryNote");
		String lieferscheinDatum = "";
		String unterzeichnenBis = "";
		if(!document.getValue("DeliveryNoteDate").isNull()) {
			DateTime dnd = document.dateValue( "DeliveryNoteDate" );
			lieferscheinDatum = dnd.getDateString();
			// signing deadline is 14 days after the delivery note date
			dnd.add( 5, 14 );
			unterzeichnenBis = dnd.getDateString();
		}
		
		template.replace("ProjektNummer2", projektNummer);
		template.replace("ProjektBezeichnung", projektBezeichnung);
		template.replace("ProjektArt", projektArt);
		template.replace("LieferscheinNummer", lieferscheinNummer);
		template.replace("LieferscheinSchluessel", lieferscheinSchluessel);
		template.replace("LieferscheinDatum", lieferscheinDatum);
		template.replace("UnterzeichnenBis", unterzeichnenBis);
		template.replace("AuftragsDatum", auftragsDatum);
		template.replace("AuftragsNummer", auftragsNummer);
		template.replace("BestellNummer", bestellNummer);
		
		Document user = projectile.getUser();
		if(user != null) {
			template.replace("Mitarbeiter", user.getDisplayName( false ));
		}
		
		String versand = "";
		if( document.hasValue( "Shipping" ) && !document.getValue( "Shipping" ).isNull() ) {
			versand = document.stringValue( "Shipping" );
			if( !international ) {
				versand = application.getCaption( "Value.Shipping", versand );
			}
		}
		template.replace( "Versand", versand );
		
		// group positions
		PrintOutUtils.groupPositions(document, "No grouping", template, projectCurrencyRate);
		
		// A note without a project passes a Project wrapping null here.
		Map addressFieldMap = PrintInvoice_Address.writeAddress( document, new Project(invoiceProject), application, (byte) 0, false );
		Iterator addressFieldIterator = addressFieldMap.keySet().iterator();
		while( addressFieldIterator.hasNext() ) {
			String addressFieldKey = (String) addressFieldIterator.next();
			String addressField = (String) addressFieldMap.get( addressFieldKey );
			template.replace( addressFieldKey, addressField );
		}
	}
	
	
	
	public void print1104( ActionEvent event, View view ) {
		
		if( !checkSaved( view ) ) return;
		Document document = view.getDocument();
		Application application = document.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		String fileServlet = FileUtils.getUrlBase( application, true );
		String filesetName = "";
		String printFileName = projectile.getInvoicePath();
		String name = document.stringValue( "DeliveryNote" );
		new File( printFileName ).mkdirs();
		printFileName += File.separator + "DeliveryNote_" + name + ".rtf";
		filesetName += "DeliveryNote_" + name + ".rtf";
		// error queue mode
		Value queueMode = new Value(false);
		// do print out
		InvoicePrintOut.print( printFileName, view.getDocument(), fileServlet + "?f=" + "$invoices/DeliveryNote_" + name, (byte) 16, null, false, queueMode );				
		String purpose = "Delivery Note";
		// display fileset, if error queue is free
		if( !queueMode.booleanValue() ) {
			DownloadableFileset fileset = new DownloadableFileset( "$invoices/", (ServletApplication) application, false );
			fileset.add( filesetName );
			FilesetView filesetView = new FilesetView( (ServletApplication) application, application.getCaption( "Application", purpose ), fileset, "_new" );
			application.show( filesetView );
			
		}
	}


	/**
	 * This fills the selection collection for a link field from the note's project. The query runs
	 * on the top project, and only when the note type has that field. When there is no project, or
	 * it cannot be read, the field is cleared and bound to the collection "Empty<type>s".
	 */
	private static void loadDocuments( View view, String type ) {
		// gets project
		Application application = view.getApplication();
		Document document = view.getDocument();
		if( document.hasValue( type ) ) {
			Document project = null;
			try {
				DocumentLink projectLink = document.getValue( "Project" ).documentLinkValue();
				if( projectLink != null ) {
					projectLink.setAccessControl( false );
					project = application.getDocument( projectLink );
				}
			} catch( DatastoreException ex ) {
				application.log( ex );
			} catch( AccessException ex ) {
			}
			if( project == null ) {
				document.setProperty( type, "Collection", new Value( "Empty" + type + "s" ) );
				document.setValue( type, new Value( (byte) 8 ) );
			} else {
				// The collection name is built from the project's string form, so each project
				// gets its own cached collection.
				String collectionName = type + "s_Of_" + project;
				document.setProperty( type, "Collection", new Value( collectionName ) );
				// get documents of the top project
				Project projectUtil = new Project(project);
				Document topProject = projectUtil.getTopProject();
				Project topProjectUtil = new Project(topProject);
				Vector queryExpressions = new Vector();
				if (type.equals("Offer"))
				{
					QueryExpression queryExpression1 = OfferStatus.getInludedClause();
					queryExpressions.addElement(queryExpression1);
				}
				else if (type.equals("ConfirmationHeader"))
				{
					QueryExpression queryExpression1 = ConfirmationUtils.billedExpression();
					queryExpressions.addElement(queryExpression1);
				}
				Vector queryProjectExpressions = new Vector();
				// Offers are queried as the type "OfferHeader". type is changed only after the
				// filter choice above, which still needs the plain "Offer".
				if (type.equals("Offer"))
					type += "Header";
				CollectionDocument offerCollection = topProjectUtil.getActualOfType(true, true, type, queryProjectExpressions, queryExpressions );
				// create collection of these
				ValueList collection = offerCollection.getCollection();
				application.getCollectionManager().setCollection( collectionName, collection );
			}
		}
	}

	private static void loadOrders( View view ) {
		// gets project
		Application application = view.getApplication();
		Document document = view.getDocument();
		Document project = null;
		try {
			DocumentLink projectLink = document.getValue( "Project" ).documentLinkValue();
			if( projectLink != null ) {
				projectLink.setAccessControl( false );
				project = application.getDocument( projectLink );
			}
		} catch( DatastoreException ex ) {
			application.log( ex );
		} catch( AccessException ex ) {
		}
		if( project == null ) {
			document.setProperty( "Order", "Collection", new Value( "EmptyOrders" ) );
			document.setValue( "Order", new Value( (byte) 8 ) );
		} else {
			String collectionName = "Orders_Of_" + project;
			document.setProperty( "Order", "Collection", new Value( collectionName ) );
			// get orders
			if( project.hasValue( "Orders" ) ) {
				ValueList collection = project.collectionValue( "Orders" );
				application.getCollectionManager().setCollection( collectionName, collection );
				// An order that is not part of the project's orders is cleared. This stops a stale
				// order from surviving a change of project. When the project has no Orders field,
				// the value is kept.
				if( ! collection.contains( document.getValue( "Order" ) ) ) {
					document.setValue( "Order", new Value( (byte) 8 ) );
				}
			}
		}
	}
	
	// check whether a billed or cancelled document is to be modified
	private static boolean checkStatus(Document document, Application application, View view) {
		String status = DeliveryNoteStatus.NO_DELIVERYNOTE.toString(); 
		if(!document.getValue("DeliveryNoteStatus").isNull()) {
			status = document.stringValue("DeliveryNoteStatus");
		}
		if(!status.equals(DeliveryNoteStatus.NO_DELIVERYNOTE.toString())) {
			view.showDialog( new ViewDialog( (byte) 1, application.getCaption("Warning", "Billed or cancelled delivery notes may not be modified"), null ) );
			return false;
		}
		return true;
	}
	
    // true if the project's customer has a language other than German
    private boolean isInternational(Document document) {
        boolean international = false;
        if( !document.getValue( "Project" ).isNull() ) {
            Document projectDoc = null;
            try {
            	projectDoc = document.followLink("Project", false);
            } catch (DataNotFoundException e) {
            	document.getApplication().log(e);
            } catch (AccessException e) {
            	document.getApplication().log(e);
            }
            
            if( projectDoc != null && !projectDoc.getValue( "Customer" ).isNull() ) {
                Document customerDoc = null;
                try {
                	customerDoc = projectDoc.followLink("Customer", false);
                } catch (DataNotFoundException e) {
                	document.getApplication().log(e);
                } catch (AccessException e) {
                	document.getApplication().log(e);
                }
                if( customerDoc != null ) {
                    String language = "German";
                    if( !customerDoc.getValue( "Language" ).isNull() ) language = customerDoc.stringValue( "Language" );
                    international = !language.equals( "German" );
                }
            }
        }
        return international;
    }

}
