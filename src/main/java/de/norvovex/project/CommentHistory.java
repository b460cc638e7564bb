package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * Comment History.
 *
 */
public class CommentHistory extends ProjectDependantImpl {

    /**
     * Wrapped comment history document.
     */      
    protected Document document;


    // section: file constructors

    /**
     * Main constructor. Wraps document defined in parameter.
     * @param document 
     */
    public CommentHistory(Document document) {
        // The same document is also kept in the protected field for subclasses.
        super(document);
        this.document = document;
    }

    // section: file methods
    /**
     * Gets project this comment history belongs to.
     *
     * @return associated project or <tt>null</tt> if cannot be determined.
     */
    @Override
    public Project getProject() {
        Project project;
        try {
            // The project is reached indirectly through the project state history link, not
            // through a direct "Project" link.
            Document projectDocument = bobData.followLinks("ProjectStateHistory.Project",  false, false, true, false);
            project = projectDocument != null ? new Project(projectDocument) : null;
        } catch (AccessException ex) {
            // Without access to the project, null is returned, while a dangling link raises a
            // RuntimeException instead.
            project = null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "' via" +
                " ProjectStateHistory.Project");
        }

        return project;
    }

}
