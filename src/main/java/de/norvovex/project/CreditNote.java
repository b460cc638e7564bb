package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.pmkernel.CreditNoteStatus;

/**
 * Credit note header over a stored document; its project is reached through the linked invoice.
 */
public class CreditNote extends ProjectDependantImpl implements Header {

    public CreditNote(Document bobData) {
        super(bobData);
    }

    /**
     * Returns the invoice linked in "Invoice", or null when the field is empty or the fetch fails
     * and is handed to the application.
     */
    public static Document getInvoice(Document creditNote) {

        if (creditNote.getValue("Invoice").isNull()) {
            return null;
        } else {
            DocumentLink invoiceLink = creditNote.documentLinkValue("Invoice");

            // Access checks are switched off only for this one fetch and switched back on
            // afterwards, so the invoice loads even for users without rights on it.
            invoiceLink.setAccessControl(false);

            Document invoiceDoc = null;
            Application application = creditNote.getApplication();

            try {
                invoiceDoc = application.getDocument(invoiceLink);
            } catch (AccessException ex) {
                application.handleException(ex);
            } catch (DataNotFoundException ex) {
                application.handleException(ex);
            }

            // Access checks are switched back on even when the fetch failed, because both
            // exceptions are caught above.
            invoiceLink.setAccessControl(true);

            return invoiceDoc;

        }

    }

    @Override
    public Project getProject() {
        try {
            // Follows credit note to invoice to project; an access failure yields null, while a
            // link that points nowhere is treated as an error.
            Document project = bobData.followLinks("Invoice.Project", false, false, true, false);
            return project != null ? new Project(project) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "'" + " via" + " Invoice.Project");
        }
    }

    @Override
    public CollectionDocument getLines() {
        Application application = bobData.getApplication();
        // Builds a fresh collection, so the order of the lines matches the "CreditNoteLines"
        // field.
        CollectionDocument lines = new CollectionDocumentImpl(application, "lines");
        com.infodesire.v20.document.ValueList allLines = bobData.collectionValue("CreditNoteLines");
        for (int i = 0; i < allLines.size(); i++) {
            DocumentLink link = allLines.get(i).documentLinkValue();
            // Lines load without access checks; a line that fails to load is still added as null,
            // so the count matches the field.
            link.setAccessControl(false);
            Document temp = null;
            try {
                temp = application.getDocument(link);
            } catch (AccessException ex) {
                application.handleException(ex);
            } catch (DataNotFoundException ex) {
                application.handleException(ex);
            }
            lines.addDocument(temp);
        }
        return lines;
    }

    /**
     * Recomputes the first payment of the linked invoice from the invoice total minus credits.
     * Nothing happens without an invoice, without an InvoiceTotal or without a "CreditNotes"
     * value.
     */
    public static void alterPayment(Document creditNote) {
        Document invoice = getInvoice(creditNote);
        Application application = creditNote.getApplication();

        if (invoice != null) {
            double invoiceAmount = 0;
            if (!invoice.getValue("InvoiceTotal").isNull()) {
                invoiceAmount = invoice.doubleValue("InvoiceTotal");
                double creditAmountSum = 0;

                if (invoice.hasValue("CreditNotes")) {
                    com.infodesire.v20.document.ValueList collection = new com.infodesire.v20.document.base.ValueListImpl(invoice.collectionValue("CreditNotes"));

                    int ci = 0;

                    // Each entry counts its own amount and status; the credit note passed in
                    // stands for its own entry, which may not be stored yet.
                    for (ci = 0; ci < collection.size(); ci++) {
                        DocumentLink entryLink = collection.get(ci).documentLinkValue();
                        Document entry = entryLink.equals(creditNote.createDocumentLink()) ? creditNote : entryLink.checkDocument();
                        if (entry != null) {

                            // A missing status counts as not included, so only cancelled notes are
                            // left out.
                            String status = CreditNoteStatus.NOT_INCLUDED.toString();
                            if (!entry.getValue("CreditNoteStatus").isNull()) {
                                status = entry.stringValue("CreditNoteStatus");
                            }

                            if (!status.equals(CreditNoteStatus.CANCELLED.toString())) {
                                if (!entry.getValue("Amount").isNull()) {
                                    creditAmountSum = creditAmountSum + entry.doubleValue("Amount");
                                }
                            }
                        }
                    }

                    Document paymentDoc = null;

                    com.infodesire.v20.document.ValueList payments = invoice.collectionValue("Payments");
                    com.infodesire.v20.document.Value paymentKey = null;

                    // Only the first linked payment is updated; an invoice without payments is
                    // left unchanged.
                    if (payments.size() > 0) {
                        paymentKey = new com.infodesire.v20.document.Value(payments.get(0).documentLinkValue());
                        DocumentLink link = paymentKey.documentLinkValue();
                        link.setAccessControl(false);

                        try {
                            paymentDoc = application.getDocument(link);

                            if (paymentDoc != null) {
                                double invoiceTotal = invoiceAmount - creditAmountSum;

                                paymentDoc.setValue("InvoiceTotals", new com.infodesire.v20.document.Value(invoiceTotal));

                                // The total is read back after it is set, so the later figures use
                                // the stored value.
                                invoiceTotal = paymentDoc.getValue("InvoiceTotals").doubleValue();
                                double receipt = paymentDoc.getValue("Receipt").doubleValue();
                                double cashDiscount = paymentDoc.getValue("CashDiscount").doubleValue();

                                // Cash discount is a percentage. Example: total 1000 with discount
                                // 2 gives sum 980; with receipt 900 the difference is 80.
                                double sum = invoiceTotal * (100.0 - cashDiscount) / 100;

                                paymentDoc.setValue("Sum", new com.infodesire.v20.document.Value(sum));
                                paymentDoc.setValue("Difference", new com.infodesire.v20.document.Value(sum - receipt));

                                // A datastore, access or application failure goes to the
                                // application handler and is not rethrown.
                                paymentDoc.save(true);
                            }
                        } catch (DatastoreException ex) {
                            application.handleException(ex);
                        } catch (AccessException ex) {
                            application.handleException(ex);
                        } catch (ApplicationException ex) {
                            application.handleException(ex);
                        }
                    }

                }
            }

        }
    }

}
