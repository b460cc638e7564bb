package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * Position whose header is the document linked in "Credit".
 */
public class CreditNotesLine extends Position implements HeaderDependant {

    public CreditNotesLine(Document bobData) {
        super(bobData);
    }

    @Override
    public Header getHeader() {
        // The credit document from "Credit" is wrapped as the header.
        Document creditNoteHeader = getInvoice();
        if (creditNoteHeader == null) {
            return null;
        } else {
            return new CreditNoteHeader(creditNoteHeader);
        }
    }

    public Document getInvoice() {
        Value value = bobData.getValue("Credit");
        // A missing or empty "Credit" field gives null without a lookup.
        if ((value == null) || value.isNull()) {
            return null;
        }
        DocumentLink documentLink = value.documentLinkValue();
        Document document = null;
        Application application = bobData.getApplication();
        try {
            document = application.getDocument(documentLink);
        } catch (AccessException ex) {
            application.handleException(ex);
        } catch (DataNotFoundException ex) {
            application.handleException(ex);
        }
        return document;
    }

    @Override
    public Project getProject() {
        try {
            Document project = bobData.followLinks("Credit.Project", false, false, true, false);
            return project != null ? new Project(project) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "'" + " via" + " Credit.Project");
        }
    }

    /**
     * Keeps UnitPrice, Hours and AmountExternal consistent. Does nothing when UnitPrice has no
     * value.
     */
    public static void calculateUnitPrice(Document creditNoteLine, boolean insert) {
        if (!creditNoteLine.hasValue("UnitPrice")) {
            return;
        }

        boolean priceEnabled = false;

        // On insert both fields count as not editable; otherwise a missing Enabled property means
        // editable.
        if (!insert) {
            if (creditNoteLine.getProperty("UnitPrice", "Enabled") == null) {
                priceEnabled = true;
            } else {
                com.infodesire.v20.document.Value property = creditNoteLine.getProperty("UnitPrice", "Enabled");
                priceEnabled = (property).booleanValue();
            }
        }

        boolean hoursEnabled = false;

        if (!insert) {
            if (creditNoteLine.getProperty("Hours", "Enabled") == null) {
                hoursEnabled = true;
            } else {
                com.infodesire.v20.document.Value property = creditNoteLine.getProperty("Hours", "Enabled");
                hoursEnabled = (property).booleanValue();
            }
        }

        // Lines taken over from a job keep their values when neither field is editable
        if (!hoursEnabled && !priceEnabled) {
            DocumentLink sourceLink = null;

            if (!creditNoteLine.getValue("Source").isNull()) {
                sourceLink = creditNoteLine.documentLinkValue("Source");
            }

            if (sourceLink != null) {
                if (sourceLink.getType().equals("Job")) {
                    return;
                }
            }

        }

        // Price not editable: derive it. Example: AmountExternal 500 and Hours 4 give UnitPrice
        // 125; zero hours give 0 and avoid dividing by zero.
        if (!priceEnabled) {
            double unitPrice = 0.0;
            double hours = creditNoteLine.doubleValue("Hours");
            double externalPrice = creditNoteLine.doubleValue("AmountExternal");
            if (hours != 0.0d) {
                unitPrice = externalPrice / hours;
            }
            creditNoteLine.setValue("UnitPrice", unitPrice);
        } else {
            // Price editable: derive the amount. Example: 4 hours at 125 give AmountExternal 500.
            double unitPrice = creditNoteLine.doubleValue("UnitPrice");
            double hours = creditNoteLine.doubleValue("Hours");
            double externalPrice = hours * unitPrice;
            creditNoteLine.setValue("AmountExternal", externalPrice);
        }
    }

    @Override
    public void adoptHeaderRights(boolean save) throws DatastoreException, ApplicationException {
        HeaderUtils.adoptHeaderRights(this, save);
    }
}
