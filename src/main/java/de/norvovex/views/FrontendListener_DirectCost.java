package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Direct cost listener: keeps the job choices tied to the chosen project and handles deletion with
 * a confirm step.
 */
public class FrontendListener_DirectCost implements ExtendedActionListener {


  @Override
  public void actionPerformed(ActionEvent e) throws Exception {
    View view = (View)e.getSource();
    Application application = view.getApplication();
    Document directCost = view.getDocument();

    if (e.getActionCommand().equals("AfterViewCreation")
        || e.getActionCommand().equals("OnConfirm_Project")) {

      loadJobs(view);

      view.redisplay();
    } else if (e.getActionCommand().equals("DeleteDirectCost")) {
      // State 0 is treated as not yet saved, so deletion is refused until the document has been
      // stored.
      if (directCost.getState() == 0) {
        view.showDialog(new ViewDialog((byte) 1, application.getCaption(
            "System", "Please save the Document before performing Actions with it"), null));
      } else {
        // The Yes answer comes back as DeleteDocumentYes, the action name with the chosen option
        // appended.
        view.showDialog(new ViewDialog((byte) 4, application.getCaption(
            "Application", "Really delete the document"), "actionEvent:DeleteDocument",
            ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions(application)));
      }

    } else if (e.getActionCommand().equals("DeleteDocumentYes")) {
      // Checked again because the document could change between the confirm dialog and the answer.
      if (directCost.getState() == 0) {
        view.showDialog(new ViewDialog((byte) 1, application.getCaption(
            "System", "Please save the Document before performing Actions with it"), null));
      } else {
        try {
          directCost.delete(true, true, ArchiveManagerContainer.DEFAULT);
          application.close(view);
        } catch (DatastoreException ex) {
          application.handleException(ex);
        } catch (AccessException ex) {
          application.handleException(ex);
        }
      }
    }
  }


  /**
   * Points "Job" at a collection of the project's jobs, or at EmptyJobs when there is no readable
   * project, and clears a job that is not in that list.
   */
  private static void loadJobs(View view) {
    Application application = view.getApplication();
    Document document = view.getDocument();

    Document project = null;
    try {
      DocumentLink projectLink = document.getValue("Project").documentLinkValue();
      if (projectLink != null) {
        projectLink.setAccessControl(false);
        project = application.getDocument(projectLink);
      }
    } catch (DatastoreException ex) {
      application.log(ex);
    } catch (AccessException ex) {
    }

    // no project: no jobs to choose from
    if (project == null) {
      document.setProperty("Job", "Collection", new Value("EmptyJobs"));
      document.setValue("Job", new Value((byte) 8));
    } else {
      // The collection name is built from the project's string form, so each project gets its own
      // registered job list.
      String collectionName = "Jobs_Of_" + project;
      document.setProperty("Job", "Collection", new Value(collectionName));

      Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
      Project projectUtil = new Project(project);
      CollectionDocument allJobs = projectUtil.getJobs(true, false);
      ValueList collection = allJobs.getCollection();
      collection.sort(application);
      application.getCollectionManager().setCollection(collectionName, collection);

      if (!collection.contains(document.getValue("Job"))) {
        document.setValue("Job", new Value((byte) 8));
      }
    }
  }

}
