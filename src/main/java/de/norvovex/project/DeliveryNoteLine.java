package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.projectile.Projectile;

/**
 * Line of a delivery note.
 */
public class DeliveryNoteLine extends Position {

    public DeliveryNoteLine(Document bobData) {
        super(bobData);
    }

    /**
     * Creates a new line document, links it to the header and fills it from the data according to
     * the type code. Codes other than 3, 4, 6, 7, 8 and 11 leave only the header link set.
     */
    public DeliveryNoteLine(Document headerDocument, Document data, byte type) throws Exception {
        super(headerDocument.getApplication().createDocument("DeliveryNoteLine"));

        Application application = headerDocument.getApplication();
        // The header link is set before any filling, so the helpers can rely on it.
        bobData.setValue("DeliveryNote", new DocumentLink(headerDocument));

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

        if (type == 3) {
            addReceiptData(data, headerDocument);
        } else if (type == 6) {
            addItemSheetData(data, headerDocument);
        } else if (type == 7) {
            addForeignInvoiceData(data, headerDocument);
        } else if (type == 4) {
            addDriveData(data, headerDocument);
        } else if (type == 8) {
            addDirectCostData(data);
        } else if (type == 11) {
            addItemData(data);
        }
    }

    @Override
    public Project getProject() {
        try {
            Document project = bobData.followLinks("DeliveryNote.Project", false, false, true, false);
            return project != null ? new Project(project) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "'" + " via" + " DeliveryNote.Project");
        }
    }
}
