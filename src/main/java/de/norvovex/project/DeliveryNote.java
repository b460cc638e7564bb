package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * Delivery note tied directly to a project through its own "Project" field.
 */
public class DeliveryNote extends DirectProjectDependant {

    public DeliveryNote(Document bobData) {
        super(bobData);
    }

    public CollectionDocument getLines() {
        Application application = bobData.getApplication();
        // Unlike credit notes, lines load with access checks still on.
        CollectionDocument lines = new CollectionDocumentImpl(application, false);
        com.infodesire.v20.document.ValueList allLines;

        allLines = bobData.collectionValue("DeliveryNoteLines");

        for (int i = 0; i < allLines.size(); i++) {
            DocumentLink link = allLines.get(i).documentLinkValue();
            Document temp = null;
            try {
                // A line that fails to load is logged and still added as null, so positions stay
                // aligned with "DeliveryNoteLines".
                temp = application.getDocument(link);
            } catch (AccessException ex) {
                application.log(ex);
            } catch (DataNotFoundException ex) {
                application.log(ex);
            }
            lines.addDocument(temp);
        }
        return lines;
    }

    @Override
    public Project getProject() {
        try {
            // Uses followLinks rather than the followLink call of the parent class, so a note
            // without a project is not handled the parent's way.
            Document project = bobData.followLinks("Project", false, false, true, false);
            return project != null ? new Project(project) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '"
                + bobData
                + "'"
                + " via"
                + " Project");
        }
    }

}
