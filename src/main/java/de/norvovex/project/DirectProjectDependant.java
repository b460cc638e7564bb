package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * Base for documents that hold their project directly in a "Project" field.
 */
public class DirectProjectDependant extends ProjectDependantImpl {

    public DirectProjectDependant(Document bobData) {
        super(bobData);
    }

    @Override
    public Project getProject() {
        // Only types marked MaybeProjectIndependent may have an empty project and get null; for
        // others an empty field goes on to followLink.
        if (bobData.getValue("Project").isNull() && this instanceof MaybeProjectIndependent) {
            return null;
        }

        try {
            Document project = bobData.followLink("Project", false);
            return project != null ? new Project(project) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            // The message includes the raw Project value to show which link is broken.
            throw new RuntimeException("Broken link from '"
                + bobData
                + "'"
                + " via"
                + " Project "
                + bobData.getValue("Project"));
        }
    }

}
