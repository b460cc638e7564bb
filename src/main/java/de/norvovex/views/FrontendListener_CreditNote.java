package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.background.task.PresentResultAction;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.openoffice.pool.OOConnectionPool;
import com.infodesire.v20.openoffice.templating.TemplateProcessor;
import com.infodesire.v20.queue.Execution;
import com.infodesire.v20.queue.QueueUtils;
import com.infodesire.v20.queue.SimplePresentResultAction;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.modules.billex.BillexUtils;
import de.norvovex.modules.export.util.ExportUtils;
import de.norvovex.pmkernel.CreditNoteStatus;
import de.norvovex.pmkernel.util.CreditNoteHeaderUtils;
import de.norvovex.project.CreditNote;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;
import de.norvovex.project.printing.PrintTask;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.project.printing.SimplePrinter;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.SystemDocument;
import de.norvovex.views.invoice.PrintInvoice_Address;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FrontendListener_CreditNote extends DefaultViewActionListener {



    public void includeCreditNote(ActionEvent e, View view){

        Application application = view.getApplication();
        Document document = view.getDocument();
        if(this.checkDocumentSaved(view, application, document) == false){
            return;
        }

        // A null status counts as NOT_INCLUDED. This allows a fresh credit note to be included.
        String creditNoteStatus = CreditNoteStatus.NOT_INCLUDED.toString();

        if(document.getValue("CreditNoteStatus").isNull() == false){
            creditNoteStatus = document.stringValue("CreditNoteStatus");
        }

        if(creditNoteStatus.equals(CreditNoteStatus.INCLUDED.toString())){
            view.showDialog(new ViewDialog((byte) 1,
                    application.getCaption("Warning", "Credit note has already been included"), null));
            return;
        }

        if(creditNoteStatus.equals(CreditNoteStatus.CANCELLED.toString())){
            view.showDialog(new ViewDialog((byte) 1,
                    application.getCaption("Warning", "Credit note has already been cancelled"), null));
            return;
        }

        try {

            // The description is set before exporting, so the exports see it. On export failure it
            // is reset to 0 and saved below.
            CreditNoteHeaderUtils.setDescriptionOnInclusion(document, false);

            boolean ok = true;

            // Both exports run when both properties are set. A Billex failure does not stop the
            // generic export.
            if(document.getProperty("BillexType") != null) {
                ok = BillexUtils.exportToBillex(document, false, document.getProperty("BillexType").stringValue(), view);
            }

            if(document.getProperty("ExportType") != null){
                Map<Document, List<LocalizeableObject>> failedDocuments = ExportUtils.export(document, false, document.getProperty("ExportType").stringValue());
                if(failedDocuments != null && failedDocuments.size() > 0) {
                    ok = false;
                    ExportUtils.showFailedExported(view, failedDocuments);
                }
            }

            // On any export failure the status stays unchanged, so the inclusion can be tried
            // again.
            if(ok == false){
                document.setValue("Description", 0);
                document.save(true);
                return;
            }

            // The status is saved before rightsChanged, so the updated rights come from the new
            // INCLUDED status.
            document.setValue("CreditNoteStatus", CreditNoteStatus.INCLUDED.toString());
            document.save(true);
            document.rightsChanged();

            boolean skipPositions = false;
            // lock CreditNote Lines
            if(view != null) {
                ViewComponent c = view.get("CreditNoteLines");
                if (c == null) {
                    skipPositions = true;
                } else {
                    if (c instanceof ParentComponent) {
                        View subView = ((ParentComponent) c).getSubView();
                        if ((subView instanceof EditListView) == false) {
                            skipPositions = true;
                        } else {
                            EditListView listView = (EditListView) subView;
                            if (listView.size() < 1) {
                                skipPositions = true;
                            }
                            if (skipPositions == false) {
                                for (int i = 0; i < listView.size(); i++) {
                                    try {
                                        Document line = ((EditListView) subView).getDocument(i);
                                        line.rightsChanged();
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
            }

        } catch (DatastoreException ex) {
            application.log(ex);
        } catch (ApplicationException e1) {
            application.log(e1);
        }

    }


    public void cancelCreditNote(ActionEvent e, View view){

        Application application = view.getApplication();
        Document document = view.getDocument();
        if(this.checkDocumentSaved(view, application, document) == false){
            return;
        }

        // Cancelling is allowed only from INCLUDED. A null status counts as NOT_INCLUDED and is
        // rejected.
        String creditNoteStatus = CreditNoteStatus.NOT_INCLUDED.toString();

        if(document.getValue("CreditNoteStatus").isNull() == false){
            creditNoteStatus = document.stringValue("CreditNoteStatus");
        }

        if(creditNoteStatus.equals(CreditNoteStatus.NOT_INCLUDED.toString())){
            view.showDialog(new ViewDialog((byte) 1,
                    application.getCaption("Warning", "Credit note has not yet been included"), null));
            return;
        }

        if(creditNoteStatus.equals(CreditNoteStatus.CANCELLED.toString())){
            view.showDialog(new ViewDialog((byte) 1,
                    application.getCaption("Warning", "Credit note has already been cancelled"), null));
            return;
        }

        try {

            // true marks the cancelling variant of inclusion, and the same flag is passed to both
            // exports.
            CreditNoteHeaderUtils.setDescriptionOnInclusion(document, true);

            boolean ok = true;

            if(document.getProperty("BillexType") != null) {
                ok = BillexUtils.exportToBillex(document, true, document.getProperty("BillexType").stringValue(), view);
            }

            if(document.getProperty("ExportType") != null){
                Map<Document, List<LocalizeableObject>> failedDocuments = ExportUtils.export(document, true, document.getProperty("ExportType").stringValue());
                if(failedDocuments != null && failedDocuments.size() > 0) {
                    ok = false;
                    ExportUtils.showFailedExported(view, failedDocuments);
                }
            }

            if(ok == false){
                // On failure, any cancel export number is reset to 0. The status stays INCLUDED,
                // so cancelling can be tried again.
                if(document.hasValue("ExportNumberCancel")){
                    document.setValue("ExportNumberCancel", new Value((byte) 0));
                    document.save(true);
                }
                return;
            }

            document.setValue("CreditNoteStatus", CreditNoteStatus.CANCELLED.toString());
            document.save(true);
            document.rightsChanged();
            // The payment is altered only after the CANCELLED status has been saved.
            CreditNote.alterPayment(document);

        } catch (DatastoreException ex) {
            application.log(ex);
        } catch (ApplicationException e1) {
            application.log(e1);
        }

    }


    public void deleteCreditNote(ActionEvent e, View view){

        Application application = view.getApplication();
        Document document = view.getDocument();
        if(this.checkDocumentSaved(view, application, document) == false){
            return;
        }

        String creditNoteStatus = CreditNoteStatus.NOT_INCLUDED.toString();

        if(document.getValue("CreditNoteStatus").isNull() == false){
            creditNoteStatus = document.stringValue("CreditNoteStatus");
        }

        // An included credit note must be cancelled first. NOT_INCLUDED and CANCELLED notes may be
        // deleted.
        if(creditNoteStatus.equals(CreditNoteStatus.INCLUDED.toString())){
            view.showDialog(new ViewDialog((byte) 1,
                    application.getCaption("Warning", "Credit note has already been included, cancel document first"), null));
            return;
        }

        // Nothing is deleted here. The "yes" answer fires the DeleteCreditNote action.
        view.showDialog(new ViewDialog((byte) 4,
                application.getCaption("Application", "Really delete the credit note"),
                "actionEvent:DeleteCreditNote", ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions(application)));

    }

    public void deleteCreditNoteYes(ActionEvent e, View view){

        Application application = view.getApplication();
        Document document = view.getDocument();

        String previousStatus = CreditNoteStatus.NOT_INCLUDED.toString();
        if(document.getValue("CreditNoteStatus").isNull() == false){
            previousStatus = document.stringValue("CreditNoteStatus");
        }

        try {
            // The status is reset and saved before deleting.
            document.setValue("CreditNoteStatus", CreditNoteStatus.NOT_INCLUDED.toString());
            document.save(true);
            document.rightsChanged();
            document.delete(true, true, ArchiveManagerContainer.DEFAULT);

            // The unsaved-data warning is turned off so closing the view of the deleted document
            // does not prompt the user.
            view.setWarnUnsavedData(false);
            application.close(view);

        } catch (DatastoreException ex) {
            application.log(ex);
        } catch (ApplicationException e1) {
            application.log(e1);
        } catch (AccessException e1) {
            try {
                document.setValue("CreditNoteStatus", previousStatus);
                document.save(true);
                document.rightsChanged();
            } catch (Exception ex) {
                application.log(ex);
            }
            view.showDialog(new ViewDialog((byte) 1,
                    application.getCaption("Warning", "Credit note could not be deleted"), null));
        }

    }


    public void createLine(ActionEvent e, View view){
        Application application = view.getApplication();
        Document document = view.getDocument();

        // register view at Document so the View is updated after the document is saved
        application.getViewManager().registerViewForDocument(view, new DocumentLink(document));

        Document creditNoteLine = application.create("CreditNoteLine");
        // The new line is linked to this credit note before it is shown, so it belongs to the
        // header from the start.
        creditNoteLine.setValue("CreditNote", document.createDocumentLink());

        try {
            application.show(creditNoteLine);
        } catch (ApplicationException ex) {
            application.log(ex);
        }
    }




    /**
     * Reloads the Document.
     *
     * @param actionEvent Action Event
     * @param view View
     * @throws Exception If anything went wrong
     */
    public void forceReload(ActionEvent actionEvent, View view) throws Exception {
        // A new document cannot be reloaded, so this returns without a message.
        if (!checkNotNew(view))
            return;

        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            document.reload();
        } catch (DatastoreException ex) {
            application.log(ex);
        }

        view.redisplay();
    }

    public void print1449Credit(ActionEvent actionEvent, View view) throws Exception {
        print(actionEvent, view);
    }

    public void print1449Creditv2(ActionEvent actionEvent, View view) throws Exception {
        print(actionEvent, view);
    }
    
    public void print1449Creditv3(ActionEvent actionEvent, View view) throws Exception {
        print(actionEvent, view);
    }

    public void print429(ActionEvent actionEvent, View view) throws Exception {
        print(actionEvent, view);
    }

    public void print(ActionEvent actionEvent, View view) throws Exception {
        if (!checkNotNew(view))
            return;

        Document document = view.getDocument();
        Application application = document.getApplication();

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

        // Output is offered through a file servlet URL, so printing only runs in a servlet
        // application.
        if (!(application instanceof ServletApplication)) {
            return;
        }

        String name = document.stringValue("CreditNoteID");
        name = StringUtils.purifyFileName(name);

        String printFileName = projectile.getInvoicePath();
        String fileServlet = FileUtils.getUrlBase(application, true);

        // be sure output dir is there
        new File(printFileName).mkdirs();
        printFileName = printFileName + File.separator + "Credit_" + name + ".rtf";
        
        // by default it's outputType 0
        byte outputType = 0;
        
        // Print429 is checked on its own, outside the else-if chain below. It keeps 11 because
        // none of the later commands match it. If it were merged into the chain, the order of the
        // checks would decide the result.
        if (actionEvent.getActionCommand().equals("Print429")) {
            outputType = 11;
        }
        if (actionEvent.getActionCommand().equals("Print1449Credit")) {
            outputType = 35;
        } else if (actionEvent.getActionCommand().equals("Print1449Creditv2")) {
            outputType = 45;
        } else if (actionEvent.getActionCommand().equals("Print1449Creditv3")) {
            outputType = 46;
        }
        
        // The link and the file name must both follow the Credit_<name> pattern, because
        // printFinished offers the download under that same name from "$invoices/".
        print(printFileName, view.getDocument(),
                fileServlet + "?f=" + "$invoices/" + "Credit" + "_" + name, outputType);
    }


    /**
     * Export the current data in order to design an OpenOffice
     * template.
     *
     * @param actionEvent Action Event
     * @param view View
     * @throws Exception If an error occurs
     */
    public void designTemplate(ActionEvent actionEvent, View view)
            throws Exception {
        Document document = view.getDocument();
        Application application = view.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        PrintingSettings settings = projectile.getPrintingSettings();

        // get OO.org template name
        String templateName = settings.getOOCreditTemplate();

        // write template
        TemplateReplacer template = new TemplateReplacer(document);
        // Design data is written with outputType 0 and OpenOffice line breaks, whatever the print
        // settings are.
        writeData(template, projectile, application, document, (byte) 0, true);

        SimplePrinter printer = new SimplePrinter(view);
        printer.setTemplateReplacer(template);
        printer.setOOTemplateName(J.beforeLast(templateName, "."));

        printer.designTemplate();

    }

    private void writeData(TemplateReplacer template, Projectile projectile, Application application, Document document, byte outputType, boolean useOpenOffice) {

        String symbol = projectile.getDefaultCurrency().getPrintConstant();

        Document invoice = null;
        Document project = null;

        try {
            // Linked Document (invoice)
            invoice = document.followLink("Invoice", false);

            InvoiceHeader invUtil = new InvoiceHeader(invoice);

            // Linked Document (project)
            project = invUtil.getProjectDocument();

        } catch (DatastoreException e) {
            application.log(e);

        } catch (AccessException e) {
            // ok, do nothing
            // we just cant print now

        }

        // invoice and project are both needed below
        if ((invoice == null) || (project == null)) {
            return;
        }

        Project projectUtil = new Project(project);

        Map addressFieldMap = PrintInvoice_Address.writeAddress(invoice, projectUtil, application, outputType, false);

        Iterator addressFieldIterator = addressFieldMap.keySet().iterator();
        while (addressFieldIterator.hasNext()) {
            String addressFieldKey = (String) addressFieldIterator.next();
            String addressField = (String) addressFieldMap.get(addressFieldKey);
            template.replace(addressFieldKey, addressField);
        }

        Map infosMap = PrintInvoice_Address.writeInfoLine(invoice);

        Iterator infoFieldIterator = infosMap.keySet().iterator();
        while (infoFieldIterator.hasNext()) {
            String infoFieldKey = (String) infoFieldIterator.next();
            String infoField = (String) infosMap.get(infoFieldKey);
            template.replace(infoFieldKey, infoField);
        }

        // Valueadded Tax
        double vatRateDbl = 0;
        try {
            Document vatDoc = document.followLink("ValueAddedTax", false);
            if (vatDoc != null) {
                vatRateDbl = vatDoc.doubleValue("TaxAmount");
            }
        } catch (DatastoreException e) {
            application.log(e);

        } catch (AccessException e) {
            // ok, do nothing
            // we just cant print now

        }

        ValueList managers = new ValueListImpl(application);
        String bestellNummer = ""; //OrderNumber

        // get bestellnummer
        if (project != null) {

            // get managers
            managers = projectUtil.getProjectManagers();

            // The same value is read from the project field and from any order number; a null
            // value keeps the empty string.
            if (project.hasValue("OrderNumber") && project.hasValue("OrderNumber") && !project.getValue("OrderNumber").isNull()) {
                bestellNummer = project.stringValue("OrderNumber");
            }

        }

        // Rechnungsart
        if (invoice.hasValue("InvoiceInfo") && !invoice.getValue("InvoiceInfo").isNull()) {
            template.replace("Rechnungsart", invoice.stringValue("InvoiceInfo"));
        }

        // get first manager if available
        String managerFirstName = "";
        String managerSurName = "";
        String managerTitle = "";
        if (managers.size() > 0) {
            // we only print the first manager
            DocumentLink managerLink = (DocumentLink) managers.get(0).documentLinkValue();
            Document manager = null;
            // Access control is switched off on this link before loading. An AccessException is
            // still swallowed, leaving the manager fields empty.
            managerLink.setAccessControl(false);
            try {
                manager = application.getDocument(managerLink);
            } catch (AccessException ex) {
            } catch (DatastoreException ex) {
                application.log(ex);
            }

            if (manager != null) {
                if (manager.hasValue("FirstName") && !manager.getValue("FirstName").isNull()) {
                    managerFirstName = manager.stringValue("FirstName");
                }

                if (manager.hasValue("Name") && !manager.getValue("Name").isNull()) {
                    managerSurName = manager.stringValue("Name");
                }

                // A set Title wins. Gender is used only when Title is null and Gender is neither
                // null nor "None". Neither is used when the document has no Title field.
                if (manager.hasValue("Title")) {

                    if (!manager.get("Title").isNull()) {
                        managerTitle = application.getCaption("Value.Title", manager.stringValue("Title"));
                    } else if (!manager.getValue("Gender").isNull() && !J.equal(manager.stringValue("Gender"), "None")) {
                        managerTitle = application.getCaption("Value.Gender", manager.stringValue("Gender"));
                    }
                }
            }

        }

        String invoiceNumber = invoice.stringValue("Description");

        String invoiceDate = invoice.stringValue("InvoiceDate");

        String startDatum = "";
        String endDatum = "";


        if (invoice.getValue("DateBegin").isNull() == false) {
            startDatum = invoice.dateValue("DateBegin").getDateString();
        }

        if (invoice.getValue("DateEnd").isNull() == false) {
            // The separator is part of the end value, so a missing DateEnd prints nothing instead
            // of a dangling " - ".
            endDatum = " - " + invoice.dateValue("DateEnd").getDateString();

        }

        String creditNumber = document.stringValue("CreditNoteID");
        String creditCity = "";
        String creditDate = document.stringValue("Date");

        String note = "";
        if (document.getValue("Note").isNull() == false) {
            note = document.stringValue("Note");
        }

        double amountNet = document.doubleValue("AmountNet"); // netamount
        double amountGros = document.doubleValue("Amount"); // grosamount

        String netAmount = StringUtils.printPrecision(amountNet, 2);


        String vatRate = StringUtils.printPrecision(vatRateDbl, 0);
        // The VAT amount is the gross minus the net. For example, net 100.00 and gross 119.00 give
        // "19.00", and a TaxAmount of 19.0 prints as "19" because it has precision 0.
        String vatAddition = StringUtils.printPrecision(amountGros - amountNet, 2);

        String grosAmount = StringUtils.printPrecision(amountGros, 2);

        String projectNumber = project.stringValue("Number");
        String projectDesc = project.stringValue("Description");

        template.replace("Waehrung", symbol);
        template.replace("RechnungsNummer", invoiceNumber);
        template.replace("RechnungsDatum", invoiceDate);
        template.replace("RechnungsStart", startDatum);
        template.replace("RechnungsEnde", endDatum);
        template.replace("GutschriftNummer", creditNumber);
        template.replace("GutschriftOrt", creditCity);
        template.replace("GutschriftDatum", creditDate);
        template.replace("Nettobetrag", netAmount);
        template.replace("MwSt", vatRate);
        template.replace("Mehrwertsteueraufschlag", vatAddition);
        template.replace("Gesamtbetrag", grosAmount);

        template.replace("ProjektNummer", projectNumber);
        template.replace("ProjektBezeichnung", projectDesc);
        template.replace("BestellNummer", bestellNummer);
        template.replace("ManagerAnrede", managerTitle);
        template.replace("ManagerVorname", managerFirstName);
        template.replace("ManagerNachname", managerSurName);

        template.replace("GutschriftBemerkung", note);


        if (project.hasValue("CostCenter") && !project.getValue("CostCenter").isNull()) {
            template.replace("CostCenter", project.stringValue("CostCenter"));
        }

        if (invoice.hasValue("DateBilled") && !invoice.getValue("DateBilled").isNull()) {
            template.replace("DatumFakturiert", invoice.dateTimeValue("DateBilled").getDateString());
        }

        // prepare new Line
        String newLine = "";
        SystemDocument system = projectile.getSystemDocument();
        if (system.getDisplayOption().equals("RTF")) {
            newLine = "\\line ";
        } else {
            newLine = "<br>";
        }

        if (useOpenOffice) {
            newLine = "\n";
        }

        InvoiceHeader invUtil = new InvoiceHeader(invoice);
        CollectionDocument allLines = invUtil.getLines();

        String earningsAccountsString = "";
        ArrayList<String> earningsAccounts = new ArrayList<String>();
        // Earnings accounts come from the invoice lines, not the credit note lines. Each account
        // appears once, in first-seen order. For example, "4000", "4100", "4000" becomes "4000" +
        // newLine + "4100".
        for (int i = 0; i < allLines.getDocumentCount(); ++i) {
            Document line = allLines.getDocument(i);
            // collect all earningsaccounts
            if (line.hasValue("EarningsAccount") && line.getValue("EarningsAccount").isNull() == false) {
                try {
                    // A link that cannot be followed is logged and skipped, so one bad line does
                    // not stop the list.
                    String currentEarningsAccount = line.followLink("EarningsAccount", false).stringValue("Account");
                    if (!earningsAccounts.contains(currentEarningsAccount)) {
                        earningsAccounts.add(currentEarningsAccount);
                        if (earningsAccountsString.length() > 0) {
                            earningsAccountsString += newLine + currentEarningsAccount;
                        } else {
                            earningsAccountsString += currentEarningsAccount;
                        }

                    }
                } catch (DataNotFoundException ex) {
                    application.log(ex);
                } catch (AccessException ex) {
                    application.log(ex);
                }
            }
        }

        // replace Earningsaccounts
        template.replace("EarningsAccounts", earningsAccountsString);


        String position = "";
        String bezeichnung = "";
        String anzahl = "";
        String preis = "";

        ValueList creditLines = document.collectionValue("CreditNoteLines");

        double sumNet = document.doubleValue("AmountNet");
        double sumGros = document.doubleValue("Amount");

        // Without credit lines, one empty row is written so the position block is still filled.
        if (creditLines.size() < 1) {
            // one empty line
            template.replacePosition("Positionen", "Position", position);
            template.replacePosition("Positionen", "Bezeichnung", bezeichnung);
            template.replacePosition("Positionen", "Anzahl", anzahl);
            template.replacePosition("Positionen", "Preis/Einheit", preis);
            template.replacePosition("Positionen", "Gesamt-Betrag", preis);

        } else {


            for (int ci = 0; ci < creditLines.size(); ++ci) {

                try {

                    Document creditNoteLine = application.getDocument(creditLines.get(ci).documentLinkValue());

                    // Positions are numbered from 1. The quantity is always "1", so unit price and
                    // total are the same AmountExternal value.
                    position = "" + (ci + 1);
                    bezeichnung = creditNoteLine.stringValue("Description");
                    anzahl = "1";
                    double ext = creditNoteLine.doubleValue("AmountExternal");
                    preis = StringUtils.printPrecision(ext, 2);

                    template.replacePosition("Positionen", "Position", position);
                    template.replacePosition("Positionen", "Bezeichnung", bezeichnung);
                    template.replacePosition("Positionen", "Anzahl", anzahl);
                    template.replacePosition("Positionen", "Preis/Einheit", preis);
                    template.replacePosition("Positionen", "Gesamt-Betrag", preis);

                } catch (AccessException e) {

                } catch (DatastoreException e) {
                    application.log(e);

                }
            }

        }

        // replace netBetraege
        template.replace("Nettobetrag", StringUtils.printPrecision(sumNet, 2));
        template.replace("Mehrwertsteueraufschlag", StringUtils.printPrecision(sumGros - sumNet, 2));
        template.replace("Gesamtbetrag", StringUtils.printPrecision(sumGros, 2));
    }

    /**
     * Checks if the Document has been saved yet.
     *
     * @param view View
     * @param application Application
     * @param document Document
     * @return True, if the Document has been saved, false otherwise
     */
    private boolean checkDocumentSaved(View view, Application application, Document document) {
        // Only state 1 counts as saved. Any other state shows the warning and stops the action.
        if (document.getState() != 1) {
            view.showDialog(new ViewDialog((byte) 1, application.getCaption("System",
                    "Please save the Document before performing Actions " + "with it"), null));
            return false;
        }

        return true;
    }

    /**
     * Prints the credit note to the specified file and shows the result.
     *
     * @param file Output file
     * @param document Document
     * @param link Link
     * @param outputType Output type
     */
    protected void print(String file, Document document, String link,
            byte outputType) {


        Application application = document.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        try {
            // The document is reloaded from its link so the printout shows stored values rather
            // than unsaved edits in the view. A missing document becomes an unchecked exception
            // instead of a silent empty print.
            document = application.load(new DocumentLink(document));
        } catch (DataNotFoundException ex) {
            throw new RuntimeException(ex);
        }
        PrintingSettings settings = projectile.getPrintingSettings();

        boolean useOpenOffice = settings.getEnableOpenOffice();
        File openOfficeTemplate = null;

        // get Template
        String creditTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("CreditTemplate").stringValue();
        // default has outputType 0
        if (outputType == 45) {
            creditTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("CreditTemplate2").stringValue();
        } else if (outputType == 46) {
            creditTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("CreditTemplate3").stringValue();
        }

        // Each branch switches back to the plain template when the configured OpenOffice file does
        // not exist, so a missing template still yields an output file.
        if (useOpenOffice) {

            /* get openoffice openOfficeTemplate */
            if (outputType == 45) {
                String openOfficeTemplateFileName = settings.getOOCreditTemplate2();
                openOfficeTemplate = new File(Fullname.fullname(settings.getOOTemplateDir() + "/" + openOfficeTemplateFileName));
                if (openOfficeTemplate.exists() == false) {
                    useOpenOffice = false;
                }
            } else  if (outputType == 46) {
                String openOfficeTemplateFileName = settings.getOOCreditTemplate3();
                openOfficeTemplate = new File(Fullname.fullname(settings.getOOTemplateDir() + "/" + openOfficeTemplateFileName));
                if (openOfficeTemplate.exists() == false) {
                    useOpenOffice = false;
                }
            } else {
                String openOfficeTemplateFileName = settings.getOOCreditNoteTemplate();
                // When no dedicated credit note template is configured, the generic credit
                // template setting is used.
                if (openOfficeTemplateFileName == null) {
                    openOfficeTemplateFileName = settings.getOOCreditTemplate();
                }
                openOfficeTemplate = new File(Fullname.fullname(settings.getOOTemplateDir() + "/" + openOfficeTemplateFileName));
                if (openOfficeTemplate.exists() == false) {
                    useOpenOffice = false;
                }
            }
        }


        TemplateReplacer template = null;
        // With OpenOffice, the replacer is built from the document and the template file goes to
        // the processor later. Otherwise the replacer reads the plain template file directly.
        if (useOpenOffice) {
            template = new TemplateReplacer(document);
        } else {
            template = new TemplateReplacer(creditTemplate);
        }


        // add values
        writeData(template, projectile, application, document, outputType, useOpenOffice);

        String outputName = application.getCaption("Printing", "Credit");

        String name = document.stringValue("CreditNoteID");

        name = StringUtils.purifyFileName(name);

        outputName = outputName + "_" + name;


        // Save
        EasyFile printFile = new EasyFile(new File(file));
        printFile.setDir(new File(projectile.getInvoicePath()));
        // "rtf" is the default for the plain template. The OpenOffice branch overrides it so the
        // extension matches the chosen output format.
        printFile.setExtension("rtf");

        if (useOpenOffice) {

            OOFilters.Format outputFormat;

            // The invoice-specific output format takes precedence over the general one.
            // printFinished repeats this choice, so both must stay in step or the offered file
            // name will not match the written file.
            if(settings.getOutputFormatInvoice() != null) {
                outputFormat = settings.getOutputFormatInvoice();
            } else {
                outputFormat = settings.getOutputFormat();
            }

            // overwrite extension to match the output format
            final String extension = OOFilters.getExtension(outputFormat);
            printFile.setExtension(extension);

            // Queued printing is used only when the system property is set to true. Without the
            // property, printing runs directly in this request.
            if (Value.toBoolean(System.getProperty("bsm.openoffice.queue", "false"))) {
                // use queue
                // get current language
                String language = application.getLanguage();
                // The language in effect before the switch is captured above and handed to the
                // PrintTask. The application language is restored once the task has been queued.
                String defaultLanguage = (String) application.getData("DefaultLanguage");
                if (defaultLanguage != null) {
                    application.setLanguage(defaultLanguage);
                }

                // This class runs when the queued task completes. It calls printFinished with
                // finalize false, unlike the direct paths, which pass true.
                class PresentPrintResult extends SimplePresentResultAction {

                    private static final long serialVersionUID = 1L;
                    private TemplateReplacer template;
                    private PrintingSettings settings;
                    private String name;

                    public PresentPrintResult(TemplateReplacer template, PrintingSettings settings, String name) {
                        super(Loc.untranslated("Print CreditNote"));
                        this.template = template;
                        this.settings = settings;
                        this.name = name;
                    }

                    public void perform(Application application) {
                        printFinished(application, template, settings, name, false);
                    }
                }

                PresentResultAction presentResultAction = new PresentPrintResult(template, settings, name);
                PrintTask printTask = new PrintTask(application.getClientId(),
                        application.getUserId(), null, presentResultAction, template,
                        openOfficeTemplate, printFile, outputFormat, language, true);
                try {
                    QueueUtils.performTask((WebBasedApplication) application,
                            printTask, new Execution());
                } catch (Exception ex) {
                    // Queue errors are shown to the user instead of being thrown, so the action
                    // itself does not fail.
                    application.show(ex);
                }
                if (defaultLanguage != null) {
                    application.setLanguage(language);
                }
            } else {
                // directly perform
                // print openoffice
                OOConnectionPool connectionPool = (OOConnectionPool) application.getComponentOfType(OOConnectionPool.class);
                TemplateProcessor ooTemplate = new TemplateProcessor();
                ooTemplate.replace(application, connectionPool, template, openOfficeTemplate, printFile, outputFormat);
                this.printFinished(application, template, settings, name, true);
            }
        } else {
            // print normal template
            template.print(printFile, link);
            this.printFinished(application, template, name, "rtf", true);
        }



    }

    /**
     * Is called after printing has finished
     *
     * @param application Application
     * @param template Template
     * @param settings Settings
     * @param name Credit note name (to print)
     * @param finalize Whether the template is finalized
     */
    private void printFinished(Application application, TemplateReplacer template,
            PrintingSettings settings, String name, boolean finalize) {
        OOFilters.Format outputFormat;

        if(settings.getOutputFormatInvoice() != null) {
            outputFormat = settings.getOutputFormatInvoice();
        } else {
            outputFormat = settings.getOutputFormat();
        }

        printFinished(application, template, name, OOFilters.getExtension(outputFormat), finalize);
    }

    private void printFinished(Application application, TemplateReplacer template,
            String name, String extension, boolean finalize) {
        // The template is finalized only on the direct paths. The queued path passes false.
        if (finalize) {
            template.finalize();
        }

        DownloadableFileset fileset = new DownloadableFileset("$invoices/", application, false);

        // The name is rebuilt from "Credit", the cleaned CreditNoteID and the extension. With ID
        // "GS-1" and a pdf format this gives, for example, "Credit_GS-1.pdf", provided
        // purifyFileName keeps those characters.
        fileset.add("Credit" + "_" + name + "." + extension);
        FilesetView filesetView = new FilesetView(application,
                application.getCaption("Application", "Credit"), fileset, "_new");
        application.show(filesetView);
    }

}
