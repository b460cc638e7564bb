package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

/**
 * Line of a credit note; rights come from the header and the project is reached through the
 * invoice.
 */
public class CreditNoteLine extends ProjectDependantImpl implements HeaderDependant {

    public CreditNoteLine(Document bobData) {
        super(bobData);
    }

    @Override
    public Header getHeader() {
        Document headerDoc = null;

        try {
            // With an access error null is returned;
            // a datastore error is logged and a CreditNote around null is returned.
            headerDoc = bobData.followLink("CreditNote", false);
            if (headerDoc == null) {
                return null;
            }
        } catch (AccessException ex) {
            return null;
        } catch (DatastoreException ex) {
            application.log(ex);
        }

        return new CreditNote(headerDoc);
    }

    @Override
    public Project getProject() {
        try {
            // Two hops, through the credit note and then its invoice, reach the project.
            Document project = bobData.followLinks("CreditNote.Invoice.Project", false, false, true, false);
            return project != null ? new Project(project) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "'" + " via" + " CreditNote.Invoice.Project");
        }
    }

    @Override
    public Document getDocument() {
        return bobData;
    }

    @Override
    public void adoptHeaderRights(boolean save) throws DatastoreException, ApplicationException {
        HeaderUtils.adoptHeaderRights(this, save);
    }

}
