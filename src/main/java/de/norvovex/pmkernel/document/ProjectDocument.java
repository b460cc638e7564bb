package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Project;

/**
 * Document based project.
 */
public class ProjectDocument implements Project, DocumentBasedEntity {

    private final Document document;

    public ProjectDocument(Document document) {
        this.document = document;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    /**
     * A parent that cannot be read is logged and counts as none.
     */
    @Override
    public Project getParentProject() {
        try {
            Document parent = document.followLink("ParentProject");
            return parent == null ? null : new ProjectDocument(parent);
        } catch(DatastoreException | AccessException ex) {
            document.getApplication().log(ex);
            return null;
        }
    }

    @Override
    public void save() throws DatastoreException {
        document.save(true, false);
    }

    @Override
    public void setTopProject(Project topProject) {
        document.setValue("TopProject", new Value(((DocumentBasedEntity) topProject).getDocument().createDocumentLink()));
    }
}
