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


}
