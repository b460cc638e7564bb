package de.norvovex.projectile;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.model.CreateAccessRights;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmRuntimeException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.GuiLevel;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.archive.StandardArchives;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.multiclient.impl.AllClients;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.EmployeeContract;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AutoUpdate {

  private class Progress {

    private Application application;
    private String message;
    private int total;
    private int index = -1;
    private int progress;

    /**
     * Konstruktor eines Progress-Objekts.
     *
     * Mit dem übergebene Parameter wird der Konsolenausgabe string gebildet.
     *
     * @param application BossManager Applikationsobjekt
     * @param message Ausgabe
     * @param total Anzahl der durchzuführenden Schritte
     */
    public Progress(Application application, String message, int total) {
      this.application = application;
      this.message = message;
      this.total = total;
    }

    /**
     * Next-Methode der inneren Klasse Progress.
     *
     * Diese Methode wird innerhalb der for-Schleife für jeden Durchlauf aufgerufen
     * und gibt die Anzahl der erfolgten Durchläufe in prozentualer Abhängikeit
     * der Gesamtheit der Durchläufe im Log aus, sobald sich der Prozentwert erhöht.
     *
     */
    public void next() {
      index++;
      int currentLevel = 100;
      if (total != 0) {
        currentLevel = (int) (100.0f * index / total);
      }
      if (currentLevel > progress) {
        progress = currentLevel;
        application.log(message + " " + progress + "%");
      }
    }

  }

  /**
   * Recomputes assessment data for every project, across all clients, whose "Active" field equals
   * one of the workflow's active states. With no active states, no query runs and nothing changes.
   */
  public void autoUpdate145() {
    ProjectWorkflowConfig workflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
    Collection activeStates = workflowConfig.getActiveStates();
    if (activeStates.size() > 0) {
      QueryExpression[] stateExp = new QueryExpression[activeStates.size()];
      int index = 0;
      for (Object activeState : activeStates) {
        stateExp[index++] = Query.exp("Active", "=", (Value) activeState);
      }
      Query query = Query.create(false, "Project");
      query.setClientAccess(AllClients.ALL_CLIENTS);
      // The expressions are passed with false as the first argument, which the loop relies on to
      // match a project in any of the active states; Query.create(false, ...) takes the same flag.
      query.add(new QueryExpression(false, stateExp));
      CollectionDocument projects = application.perform(query);
      for (Document project : projects) {
        // A failure on one project is only logged, so the remaining projects still get updated.
        try {
          de.norvovex.project.Project.updateAssessmentData(project, application);
        }
        catch (Exception e) {
          application.log(e, "Error autoUpdate145 for project " + project.getDisplayName(false));
        }
      }

    }
  }

  /**
   * Runs only when the Vehicle "Employee" field names "Vehicles" as its back link and Employee has
   * a "Vehicles" field. Each vehicle is saved twice so the link is written again.
   */
  public void autoUpdate146() {
    Datastore datastore = application.getDefaultDatastore();
    boolean actionsActivated = datastore.actionsActivated();
    DocumentTemplate employeeTemplate = application.getTemplate(datastore, "Employee");
    DocumentTemplate vehicleTemplate = application.getTemplate(datastore, "Vehicle");

    String vehiclesField = "Vehicles";
    String employeeField = "Employee";
    // An empty back link never equals "Vehicles", so a missing Vehicle template or field skips the
    // whole update.
    String backLink = "";
    if (vehicleTemplate != null && vehicleTemplate.hasValue(employeeField)) {
      backLink = vehicleTemplate.getField(employeeField).getProperty("BackLink", new Value("")).stringValue();
    }

    if (employeeTemplate != null && employeeTemplate.hasValue(vehiclesField) && backLink.equals(vehiclesField)) {
      Query query = Query.create(false, vehicleTemplate.getType());
      query.add(Query.exp(employeeField, "!=", new Value((byte) 8)));
      query.setClientAccess(AllClients.ALL_CLIENTS);
      CollectionDocument vehicles = application.performQuery(query);
      // Actions stay off for the loop and are then set back to the state read before it, not
      // forced on.
      datastore.activateActions(false);
      for (Document vehicle : vehicles) {
        // The employee value is copied before it is overwritten, because it is restored after the
        // first save.
        Value employee = new Value(vehicle.getValue(employeeField));
        vehicle.setValue(employeeField, new Value((byte) 8));
        try {
          // The first save stores the value set just above; the second save stores the original
          // employee again. Each save fails on its own without stopping the other.
          vehicle.save(true);
        }
        catch (Exception e) {
          application.log(e);
        }
        vehicle.setValue(employeeField, employee);
        try {
          vehicle.save(true);
        }
        catch (Exception e) {
          application.log(e);
        }
      }
      datastore.activateActions(actionsActivated);
    }
  }

  /**
   * Removes the "Has119" and "Column119_*" fields from every planning configuration in the
   * "Settings" datastore. A document is saved only if at least one field was present.
   */
  public void autoUpdate147() {
    Query query = Query.create(false, "ProjectPlanningConfiguration");
    query.setDatastore("Settings");
    CollectionDocument queryResult = application.perform(query);
    String f1 = "Has119";
    String f2 = "Column119_Name";
    String f3 = "Column119_Sort";
    String f4 = "Column119_Visible";
    String f5 = "Column119_ReadOnly";
    String f6 = "Column119_Size";
    for (int c = 0; c < queryResult.getDocumentCount(); c++) {
      Document ppConfig = queryResult.getDocument(c);
      boolean changed = false;
      if (ppConfig.hasValue(f1)) {
        ppConfig.removeField(f1);
        changed = true;
      }
      if (ppConfig.hasValue(f2)) {
        ppConfig.removeField(f2);
        changed = true;
      }
      if (ppConfig.hasValue(f3)) {
        ppConfig.removeField(f3);
        changed = true;
      }
      if (ppConfig.hasValue(f4)) {
        ppConfig.removeField(f4);
        changed = true;
      }
      if (ppConfig.hasValue(f5)) {
        ppConfig.removeField(f5);
        changed = true;
      }
      if (ppConfig.hasValue(f6)) {
        ppConfig.removeField(f6);
        changed = true;
      }
      if (changed) {
        try {
          // Save errors are dropped silently, so a document that cannot be saved keeps its old
          // fields.
          ppConfig.save(true, false);
        }
        catch (Exception ex) {

        }
      }
    }
    // The reload runs even when no document changed.
    Server.getServer().reload();
  }

  /**
   * Rewrites each "Group:" entry in a timed action's user groups as "Group:<id> (<name>)" by
   * looking up the name in the action's own client. Entries that match no group, and entries
   * without the prefix, are kept as they are.
   */
  public void autoUpdate148() {
    String groupField = "Usergroup";
    String groupPrefix = "Group:";

    Datastore datastore = application.getDefaultDatastore();
    boolean actionsActivated = datastore.actionsActivated();
    Query query = Query.create(false, "TimedAction");
    query.setClientAccess(AllClients.ALL_CLIENTS);
    query.add(Query.exp(groupField, "!=", new Value((byte) 7)));
    CollectionDocument timedActions = application.performQuery(query);
    datastore.activateActions(false);
    ValueList newGroups;
    for (Document timedAction : timedActions) {
      // A new list is built for each action so that entries from the previous action are not
      // carried over.
      newGroups = new ValueList();
      ValueList groups = timedAction.collectionValue(groupField);
      for (Value v : groups) {
        String name = v.stringValue();
        String newName = name;
        if (name.startsWith(groupPrefix)) {
          // Only the text after the first "Group:" is taken as the name, so for "Group:Sales" the
          // lookup is for "Sales".
          String groupName = J.afterFirst(name, groupPrefix);
          AccessManager accessManager = application.getAccessManager();
          Group group = accessManager.getGroupByName(timedAction.getClientId(), groupName);
          if (group != null) {
            newName = groupPrefix + group.getId() + " (" + group.getName() + ")";
          }
        }
        newGroups.add(newName);
      }
      timedAction.setValue(groupField, newGroups);
      try {
        timedAction.save(true);
      }
      catch (Exception e) {
        application.log(e);
      }
    }
    // The action state read before the loop is restored, even if saves failed.
    datastore.activateActions(actionsActivated);
  }

  /**
   * Sets "Report" to true on every time bit with assessable time above 0, but only if the template
   * already has a "Report" field.
   */
  public void autoUpdate150() {
    DocumentTemplate timeBitTemplate = application.getTemplate(DocumentType.TIME_BIT);
    if (timeBitTemplate.hasValue("Report")) {
      Query query = Query.create(false, DocumentType.TIME_BIT);
      query.add(Query.exp("AssessableTime", ">", new Value(0d)));
      query.setClientAccess(AllClients.ALL_CLIENTS);
      // The SQL_FieldRequired_1 and _2 properties list "Id" and "AssessableTime"; "Report" is set
      // on the loaded documents afterwards.
      query.setSpecialProperty("SQL_FieldRequired_" + 1, new Value("Id"));
      query.setSpecialProperty("SQL_FieldRequired_" + 2, new Value("AssessableTime"));
      Datastore defaultDatastore = application.getDefaultDatastore();
      defaultDatastore.activateActions(false);
      CollectionDocument timeBits = application.perform(query);
      int count = timeBits.getDocumentCount();
      // Progress is logged only when the percentage goes up. With 200 time bits, the first call
      // logs nothing, because index 0 gives 0%, and the third call logs 1%.
      Progress progress = new Progress(application, "Preset report flag in time bits", count);
      for (int i = 0; i < count; i++) {
        progress.next();
        Document timeBit = timeBits.getDocument(i);
        // Notification is switched off on each document before it changes, and the save uses the
        // same second argument, false, as the other bulk saves here.
        timeBit.setNotifyOn(false);
        timeBit.setValue("Report", true);
        try {
          timeBit.save(true, false);
        }
        catch (Exception ex) {
          application.log(ex);
        }
      }
      // Actions are set back to on here, not to whatever state they had before.
      defaultDatastore.activateActions(true);
    }
  }

  /**
   * Deletes estimations whose date is after their job's closed date. Unlike the other updates, the
   * first failure is rethrown and stops the loop.
   */
  public void autoUpdate151() {
    Query query = Query.create(false, DocumentType.ESTIMATION);
    query.setClientAccess(AllClients.ALL_CLIENTS);
    // The three expressions are added in order: link Job, then require a closed date, then compare
    // the estimation's Date with Job.Closed.
    query.add(Query.exp("Job", "->", "Job"));
    query.add(Query.exp("Job.Closed", "!=", new Value((byte) 4)));
    query.add(Query.exp("Date", ">", "Job.Closed"));
    CollectionDocument estimations = application.perform(query);
    Progress progress = new Progress(application, "Delete estimations after job closed date", estimations.getDocumentCount());
    for (Document estimation : estimations) {
      progress.next();
      try {
        estimation.delete(true, true, StandardArchives.DEFAULT);
      }
      catch (Exception e) {
        throw new BsmRuntimeException(e, Phrase.errorWhilePerforming(Phrase.delete(estimation)));
      }
    }
  }

  /**
   * Copies each project's TopProject value into its jobs. Projects are first loaded into a map
   * keyed by their link value, so most jobs need no further load.
   */
  public void autoUpdate152() {
    Query query = new Query();
    query.setAccessControl(false);
    query.setDocumentType("Project");
    query.setClientAccess(AllClients.ALL_CLIENTS);
    query.setSpecialProperty("SQL_FieldRequired_" + 1, new Value("Project"));
    query.setSpecialProperty("SQL_FieldRequired_" + 2, new Value("Number"));
    query.setSpecialProperty("SQL_FieldRequired_" + 3, new Value("TopProject"));
    CollectionDocument projects = application.performQuery(query);
    Map<Value, Value> topMap = new HashMap<Value, Value>();
    for (int p = 0; p < projects.getDocumentCount(); p++) {
      Document project = projects.get(p);
      topMap.put(new Value(project.createDocumentLink()), project.getValue("TopProject"));
    }
    query = new Query();
    query.setAccessControl(false);
    query.setDocumentType("Job");
    query.setClientAccess(AllClients.ALL_CLIENTS);
    query.setSpecialProperty("SQL_FieldRequired_" + 1, new Value("Project"));
    query.setSpecialProperty("SQL_FieldRequired_" + 2, new Value("Number"));
    query.setSpecialProperty("SQL_FieldRequired_" + 3, new Value("Job"));
    CollectionDocument jobs = application.performQuery(query);
    application.getDatastore("Default").activateActions(false);
    int count = jobs.getDocumentCount();
    Progress progress = new Progress(application, "Persist top project in job", count);
    for (int j = 0; j < count; j++) {
      Document job = jobs.getDocument(j);
      progress.next();
      try {
        Value project = job.getValue("Project");
        if (!project.isNull()) {
          // A job whose project is not in the map follows the link once; any top project found is
          // cached so later jobs with that project skip the load.
          if (topMap.containsKey(project)) {
            job.setValue("TopProject", topMap.get(project));
          }
          else {
            try {
              Document projectDoc = job.followLink("Project", false);
              if (projectDoc != null) {
                Value top = projectDoc.getValue("TopProject");
                if (top != null && !top.isNull()) {
                  // Here the existing TopProject value is changed in place, while the map hit
                  // above replaces it through setValue.
                  job.getValue("TopProject").setValue(top);
                  topMap.put(project, top);
                }
              }
            }
            catch (Exception ex) {

            }
          }
          // Only jobs with a project are saved; jobs with a null project are neither changed nor
          // saved.
          job.save(true, false);
        }
      }
      catch (Exception ex) {
        application.log(ex);
      }

    }
    application.getDatastore("Default").activateActions(true);
  }

  /**
   * Pass 0 handles "ManualPosition" and pass 1 handles "RebatePosition". A type without a template
   * is skipped.
   */
  public void autoUpdate153() {
    application.getCurrentDatastore().activateActions(false);
    for (int t = 0; t < 2; t++) {
      Query q = new Query();
      q.setAccessControl(false);
      q.setSpecialProperty("SQL_LoadAll", new Value(true));
      q.setClientAccess(AllClients.ALL_CLIENTS);
      String templateName = "ManualPosition";
      if (t == 1) {
        templateName = "RebatePosition";
      }
      DocumentTemplate template = application.getTemplate(templateName);
      if (template != null) {
        q.setDocumentType(templateName);
        q.setAccessControl(false);
        CollectionDocument result = application.performQuery(q);
        for (int i = 0; i < result.getDocumentCount(); i++) {
          Document document = result.getDocument(i);
          CreateAccessRights createAccess = template.getCreateAccessRights();
          if (createAccess != null) {
            IndividualAccessRights access = document.getAccessRights();
            if (access != null) {
              // Keeps the owner, relatives and friends of each document and replaces only its
              // rights with the template's create rights. Documents without rights, or a template
              // without create rights, are left unchanged.
              IndividualAccessRights newAccess = new IndividualAccessRights(access.getOwner(), access.getRelatives(), access.getFriends(), createAccess);
              document.setAccessRights(newAccess);
              try {
                document.save(true);
              }
              catch (Exception ex) {
                application.handleException(ex);
              }
            }
          }
        }
      }
    }
    application.getCurrentDatastore().activateActions(true);
  }

  /**
   * Moves the column lists of the default ProjectTable config into the ProjectPlanning document
   * with id "0" in "Clients", creating a ProjectPlanningColumn for each field that has none.
   */
  public void autoUpdate154() {
    ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
    Document projectTable = configDatastore.getConfigDocument("ProjectTable", "Default");
    if (projectTable != null) {
      try {
        Document projectPlanning = application.load(new DocumentLink("Clients", "ProjectPlanning", new Value("0")));
        for (int i = 0; i < projectPlanning.size(); i++) {
          // Only fields with the same name in both documents are copied across, position by
          // position.
          if (projectTable.hasValue(projectPlanning.getName(i))) {
            projectPlanning.setValue(i, projectTable.getValue(projectPlanning.getName(i)));
          }
        }
        // The old column list is cleared first, so after this update it holds only the columns
        // added in the loop below.
        projectPlanning.collectionValue("Columns").clear();
        ValueList columns = new ValueList();
        // The lists are added with the same flag and byte arguments; the remove calls below then
        // take standard fields out again.
        columns.add(projectTable.collectionValue("Project"), false, (byte) 1);
        columns.add(projectTable.collectionValue("Process"), false, (byte) 1);
        columns.add(projectTable.collectionValue("Job"), false, (byte) 1);
        columns.add(projectTable.collectionValue("Milestone"), false, (byte) 1);
        columns.add(projectTable.collectionValue("ProjectVisible"), false, (byte) 1);
        columns.add(projectTable.collectionValue("ProcessVisible"), false, (byte) 1);
        columns.add(projectTable.collectionValue("JobVisible"), false, (byte) 1);
        columns.add(projectTable.collectionValue("MilestoneVisible"), false, (byte) 1);
        columns.add(projectTable.collectionValue("ProjectEditable"), false, (byte) 1);
        columns.add(projectTable.collectionValue("ProcessEditable"), false, (byte) 1);
        columns.add(projectTable.collectionValue("JobEditable"), false, (byte) 1);
        columns.add(projectTable.collectionValue("MilestoneEditable"), false, (byte) 1);
        columns.remove(new Value("Number"));
        columns.remove(new Value("Description"));
        columns.remove(new Value("start"));
        columns.remove(new Value("end"));
        columns.remove(new Value("Fixed"));
        columns.remove(new Value("Active"));
        columns.remove(new Value("ProjectBeginDatePlanning"));
        columns.remove(new Value("ProjectEndDatePlanning"));
        columns.remove(new Value("ProjectTimePlanning"));
        columns.remove(new Value("BeginDatePlanning"));
        columns.remove(new Value("EndDatePlanning"));
        columns.remove(new Value("Date"));
        for (Value name : columns) {
          Document column = null;
          Query query = Query.create(false, "ProjectPlanningColumn");
          query.setDatastore("Clients");
          query.add(Query.exp("Field", "=", name));
          CollectionDocument result = application.perform(query);
          if (result.getDocumentCount() > 0) {
            column = result.get(0);
          }
          else {
            column = application.create("Clients", "ProjectPlanningColumn");
            column.setValue("Name", name);
            column.setValue("Field", name);
            column.setValue("Hidden", true);
            column.setValue("Hideable", true);
          }
          column.setValue("VisibleProject", projectTable.collectionValue("ProjectVisible").contains(name) || projectTable.collectionValue("ProjectEditable").contains(name));
          // Process visibility also includes any field that is visible or editable at job level.
          column.setValue("VisibleProcess", projectTable.collectionValue("ProcessVisible").contains(name) || projectTable.collectionValue("ProcessEditable").contains(name) || projectTable.collectionValue("JobVisible").contains(name) || projectTable.collectionValue("JobEditable").contains(name));
          column.setValue("VisibleJob", projectTable.collectionValue("JobVisible").contains(name) || projectTable.collectionValue("JobEditable").contains(name));
          column.setValue("VisibleMilestone", projectTable.collectionValue("MilestoneVisible").contains(name) || projectTable.collectionValue("MilestoneEditable").contains(name));
          column.setValue("EditableProject", projectTable.collectionValue("ProjectEditable").contains(name));
          // Process editability also includes any field that is editable at job level.
          column.setValue("EditableProcess", projectTable.collectionValue("ProcessEditable").contains(name) || projectTable.collectionValue("JobEditable").contains(name));
          column.setValue("EditableJob", projectTable.collectionValue("JobEditable").contains(name));
          column.setValue("EditableMilestone", projectTable.collectionValue("MilestoneEditable").contains(name));
          column.save(true, false);
          projectPlanning.collectionValue("Columns").add(column);
        }
        projectPlanning.save(true, false);
      }
      catch (Exception ex) {
        // Any failure, including the save of a single column, stops the rest of the update;
        // columns saved before that point stay saved.
        application.handleException(ex);
      }
    }
  }

  /**
   * Works like autoUpdate153 for TravelApplication, but only when the template has a "TravelBegin"
   * field.
   */
  public void autoUpdate155() {
    DocumentTemplate template = application.getTemplate("TravelApplication");
    if (template != null && template.hasValue("TravelBegin")) {
      Query q = new Query();
      q.setDocumentType("TravelApplication");
      q.setAccessControl(false);
      q.setSpecialProperty("SQL_LoadAll", new Value(true));
      q.setClientAccess(AllClients.ALL_CLIENTS);
      q.setAccessControl(false);
      CollectionDocument result = application.performQuery(q);
      for (int i = 0; i < result.getDocumentCount(); i++) {
        Document document = result.getDocument(i);
        CreateAccessRights createAccess = template.getCreateAccessRights();
        if (createAccess != null) {
          IndividualAccessRights access = document.getAccessRights();
          if (access != null) {
            IndividualAccessRights newAccess = new IndividualAccessRights(access.getOwner(), access.getRelatives(), access.getFriends(), createAccess);
            document.setAccessRights(newAccess);
            try {
              document.save(true);
            }
            catch (Exception ex) {
              application.handleException(ex);
            }
          }
        }
      }
    }
  }

  /**
   * Sets every access level of the ProjectTable config to 2. When it has no rights yet, new rights
   * are created with owner, relatives and friends all 0.
   */
  public void autoUpdate156() {
    ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
    Document projectTable = configDatastore.getConfigDocument("ProjectTable", "Default");
    // This throws if the config document does not exist, because there is no null check, unlike
    // autoUpdate154.
    IndividualAccessRights rights = projectTable.getAccessRights();
    if (rights == null) {
      rights = new IndividualAccessRights(0, 0, 0, (byte) 2, (byte) 2, (byte) 2, (byte) 2);
    }
    else {
      rights.setOwnerAccess((byte) 2);
      rights.setRelativesAccess((byte) 2);
      rights.setFriendsAccess((byte) 2);
      rights.setOthersAccess((byte) 2);
    }
    projectTable.setAccessRights(rights);
    try {
      projectTable.save(true, false);
    }
    catch (Exception ex) {
      application.log("Could not change access rights in ProjectTable_Default");
    }
  }

  /**
   * Maps the old GUI values "GUI3", "GUI4" and "GUI5" to GuiLevel names. Any other value is
   * skipped without saving.
   */
  public void autoUpdate157() {
    Query query = Query.create(false, "Employee");
    CollectionDocument employees = application.perform(query);
    for (int i = 0; i < employees.getDocumentCount(); i++) {
      Document employee = employees.getDocument(i);
      if (employee.hasValue("GUI")) {
        String old = employee.stringValue("GUI");
        if (old != null) {
          String value = null;
          if (old.equals("GUI3")) {
            value = GuiLevel.THREE.toString();
          }
          else if (old.equals("GUI4")) {
            value = GuiLevel.FOUR.toString();
          }
          else if (old.equals("GUI5")) {
            value = GuiLevel.FIVE.toString();
          }
          else {
            continue;
          }
          try {
            employee.setValue("GUI", value);
            employee.save(true);
          }
          catch (ApplicationException ex) {
            application.log(ex);
          }
          catch (DatastoreException ex) {
            application.log(ex);
          }
        }
      }
    }
  }

  /**
   * Runs only if EmployeeContract has an "EmployeeContractState" field, and then applies contract
   * locking to every employee in all clients.
   */
  public void autoUpdate158() {
    DocumentTemplate empContractTemplate = application.getTemplate("EmployeeContract");
    if (empContractTemplate != null && empContractTemplate.hasValue("EmployeeContractState")) {
      Query query = Query.create(false, "Employee");
      query.setClientAccess(AllClients.ALL_CLIENTS);
      CollectionDocument employees = application.performQuery(query);
      for (int c = 0; c < employees.getDocumentCount(); c++) {
        Document employee = employees.getDocument(c);
        EmployeeContract.lockUnlockEmployeeContracts(application, employee);
      }
    }
  }

}
