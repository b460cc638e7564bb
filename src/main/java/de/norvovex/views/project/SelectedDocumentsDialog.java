package de.norvovex.views.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.layouts.Layout;
import com.infodesire.v20.gui.layouts.LayoutManager;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.Phrase;

import de.norvovex.pmkernel.ProjectActivity;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

public class SelectedDocumentsDialog {

  /**
   * Shared by every dialog this class opens and read again inside the listener when OK is pressed,
   * so the value set at show time is the one the listener sees.
   */
  private static String typeOfSelectedDocuments;

  public SelectedDocumentsDialog() {
  }


  /**
   * Opens a project picker for the current project. "MasterDataTransferToOtherProjects" shows only
   * the main project list, and any other command also adds a SubProject list. On OK the chosen
   * project receives the current project's tab values.
   */
  public static void show(final View view, final String actionCommand) throws Exception {

    final Application application = view.getApplication();
    Document project = view.getDocument();


    typeOfSelectedDocuments = "Project";
    boolean masterData = false;
    // Any command other than this one counts as detail transfer and gets the SubProject field.
    if (actionCommand.equals("MasterDataTransferToOtherProjects")) {
      masterData = true;
    }

    String neededProjectCategory = "Bracelet MainProject";
    String neededSubProjectCategory = "Bracelet Production";


    // Main projects only: not the current project, in the main category, and with no parent. The
    // project name is inserted into the quoted query string as it is.
    String idqlQuery = "idql: " + typeOfSelectedDocuments + " : Project != \"" + project.stringValue("Project") + "\" ";

    idqlQuery += " AND Category = \"" + neededProjectCategory + "\"";
    idqlQuery += " AND ParentProject = \"\"";

    // Sub projects of the project chosen in the dialog ($Context.Project), in the production
    // category, excluding the current project.
    String idqlQuery2 = "idql: " + typeOfSelectedDocuments + " : ParentProject = $Context.Project";

    idqlQuery2 += " AND Category = \"" + neededSubProjectCategory + "\"";
    idqlQuery2 += " AND Project != \"" + project.stringValue("Project") + "\" ";


    final Document selectDialog = new Document(application);

    try {
      // The first field holds the chosen project and its selection list is driven by idqlQuery.
      selectDialog.addValue(typeOfSelectedDocuments, new Value((byte) 8), false);

      selectDialog.setProperty(typeOfSelectedDocuments, "Query", new Value(idqlQuery));

      // The New, Remove, Paste and Find buttons are hidden, so the user can only pick from the
      // query result.
      selectDialog.setProperty(typeOfSelectedDocuments, "ShowNew", new Value("0"));
      selectDialog.setProperty(typeOfSelectedDocuments, "ShowRemove", new Value("0"));
      selectDialog.setProperty(typeOfSelectedDocuments, "ShowPaste", new Value("0"));
      selectDialog.setProperty(typeOfSelectedDocuments, "ShowFind", new Value("0"));

      selectDialog.setProperty(typeOfSelectedDocuments, "AllowedDocumentType", typeOfSelectedDocuments);

      if (!masterData) {
        // Picking a main project sends OnConfirm_Project, and the listener redisplays the view so
        // the SubProject query is evaluated again for the new context.
        selectDialog.setProperty(typeOfSelectedDocuments, "OnConfirm", new Value("actionEvent:OnConfirm_Project"));

        selectDialog.addValue("SubProject", new Value((byte) 8), false);
        selectDialog.setProperty("SubProject", "Query", new Value(idqlQuery2));

        selectDialog.setProperty("SubProject", "ShowNew", new Value("0"));
        selectDialog.setProperty("SubProject", "ShowRemove", new Value("0"));
        selectDialog.setProperty("SubProject", "ShowPaste", new Value("0"));
        selectDialog.setProperty("SubProject", "ShowFind", new Value("0"));

        selectDialog.setProperty("SubProject", "AllowedDocumentType", typeOfSelectedDocuments);
      }

    } catch (DuplicateValueException ex) {
    }


    // Passed to SimpleInputDialog as null.
    String dialogName = null;

    // Keeps its own copies of the action command and source project. On OK it validates the
    // selection, copies tab values and closes the dialog. OnConfirm_Project only redisplays, and
    // any other command closes the dialog.
    class Listener implements ExtendedActionListener {
      private String actionCommand;
      private Document project;

      public Listener(String actionCommand, Document project) {
        this.actionCommand = actionCommand;
        this.project = project;
      }

      @Override
      public void actionPerformed(ActionEvent actionEvent) throws Exception {
        View selecDialogView = (View)actionEvent.getSource();
        Application application = selecDialogView.getApplication();

        if (actionEvent.getActionCommand().equals("OK")) {

          Document dialogData = selecDialogView.getDocument();
          ValueList selectedDocuments = new ValueList(application);

          if (actionCommand.equals("MasterDataTransferToOtherProjects")) {

            // An empty main project selection keeps the dialog open and shows a must-not-be-empty
            // message.
            if (dialogData.getValue(typeOfSelectedDocuments).isNull()) {
              LocalizeableObject error = Phrase.mustNotBeEmpty(Loc.name("Project"));
              selecDialogView.showDialog(
                  new ViewDialog((byte) 2, error.toString(application), null));
              return;
            }

            selectedDocuments.add(dialogData.getValue(typeOfSelectedDocuments));

            copyTabValuesToSelectedProjects(project, "CustomerBasicsSales", "MainProject", selectedDocuments);
            copyTabValuesToSelectedProjects(project, "TechMasterdata", "MainProject", selectedDocuments);

            application.close(selecDialogView);
          }

          else if (actionCommand.equals("DetailDataTransferToOtherProjects")) {

            // Only checked when the SubProject field exists, and an empty value keeps the dialog
            // open.
            if (dialogData.hasValue("SubProject") && dialogData.getValue("SubProject").isNull()) {
              LocalizeableObject error = Phrase.mustNotBeEmpty(Loc.name("SubProject"));
              selecDialogView.showDialog(
                  new ViewDialog((byte) 2, error.toString(application), null));
              return;
            }


            // Exactly one project is added, so copyTabValuesToSelectedProjects always takes its
            // update branch from here.
            selectedDocuments.add(dialogData.getValue("SubProject"));

            copyTabValuesToSelectedProjects(project, "BDDSales", "Production", selectedDocuments);
            copyTabValuesToSelectedProjects(project, "BDDTechnik", "Production", selectedDocuments);

            application.close(selecDialogView);
          }
        }

        // project confirmed in the dialog: redisplay it
        else if (actionEvent.getActionCommand().equals("OnConfirm_Project")) {
          selecDialogView.redisplay();
        }

        else {
          application.close(selecDialogView);
        }

      }
    }

    application.show(new SimpleInputDialog(dialogName, selectDialog, new Listener(actionCommand, project)));

  }



  /**
   * Copies the values of fields on tabName in the project's layoutName layout into each selected
   * project, skipping BackLink fields. Every target is saved as passive. With an empty list a new
   * Project is created and shown instead.
   */
  private static void copyTabValuesToSelectedProjects(Document project, String tabName,
      String layoutName, ValueList selectedProjects) throws DatastoreException, ApplicationException {
    Application application = project.getApplication();

    Map<String, Value> tabValues = new HashMap<String, Value>();

    // Layout
    LayoutManager layoutManager = LayoutManager.getInstance(application);
    Layout projectLayout = layoutManager.get(application.getClientId(), project, layoutName);

    for (DocumentField field : project.getFields()) {
      // BackLink fields are left out so the copy does not write those links onto the targets.
      if (projectLayout.isFieldOnTab(field.getName(), tabName) && field.getProperty("BackLink") == null) {
        tabValues.put(field.getName(), project.getValue(field.getName()));
      }
    }


    // Here the selection holds exactly one entry, so the else branch is only reached by callers
    // passing an empty list.
    if (selectedProjects.size() > 0) {

      for (int i = 0; i < selectedProjects.size(); i++) {
        Document selectedProject = application.load(selectedProjects.get(i).documentLinkValue());

        for (String fieldName : tabValues.keySet()) {
          // Existing values on the target are overwritten with the source values, including null
          // ones.
          selectedProject.setValue(fieldName, tabValues.get(fieldName));
        }

        //special fields to add
        selectedProject.setValue("Active", ProjectActivity.PASSIVE.getName());

        selectedProject.save(true);
      }


    } else {

      Document newProject = application.createDocument("Project");

      for (String fieldName : tabValues.keySet()) {
        newProject.setValue(fieldName, tabValues.get(fieldName));
      }


      // Copies every further field that is not a BackLink and not a key, and that is not optional
      // (Null defaults to "1") without a MinLength. This means required or length-constrained
      // fields get a value.
      for (int fieldIndex = 0; fieldIndex < project.size(); fieldIndex++) {
        if (project.getProperty(fieldIndex, "BackLink") == null
            && !(project.getProperty(fieldIndex, "Null", new Value("1")).booleanValue()
                && project.getProperty(fieldIndex, "MinLength") == null)
            && !project.isKey(fieldIndex)) {

          newProject.setValue(fieldIndex, project.getValue(fieldIndex));
        }
      }


      //special fields to add
      newProject.setValue("Active", ProjectActivity.PASSIVE.getName());
      // Customer is copied explicitly whatever its field properties.
      newProject.setValue("Customer", project.getValue("Customer"));

      // The category follows the layout, matching the categories the dialog queries select on.
      if (layoutName.equals("MainProject")) {
        newProject.setValue("Category", "Bracelet MainProject");
      } else if (layoutName.equals("Production")) {
        newProject.setValue("Category", "Bracelet Production");
      }



      newProject.save(true);

      application.show(newProject);

    }


  }

}
