package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * Deadline whose project is reached through its milestone.
 */
public class Deadline extends ProjectDependantImpl {

    public Deadline(Document bobData) {
        super(bobData);
    }

    @Override
    public Project getProject() {
        try {
            // An access failure gives null; a milestone or project link that points nowhere is an
            // error.
            Document project = bobData.followLinks("Milestone.Project", false, false, true, false);
            return project != null ? new Project(project) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "'" + " via" + " Milestone.Project");
        }
    }
}
