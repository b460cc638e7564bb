package de.norvovex.projectile;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.action.ActionPersister;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.common.constants.BinaryBooleanOperator;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.multiclient.impl.AllClients;
import com.infodesire.v20.util.CollectionUtils;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * One-off data and configuration migrations, one method per step number. Each step works on
 * whatever it finds and skips itself when the template or field it needs is absent, so it can run
 * on stores that never had that field.
 */
public class AutoUpdate {

    /**
     * Logs the progress of one loop over a known number of items. Call next() once before each
     * item.
     */
    private class Progress {

        private Application application;
        private String message;
        private int total;
        /**
         * Starts at -1 so that the first next() call, made before the first item is handled,
         * reports index 0.
         */
        private int index = -1;
        private int progress;

        public Progress(Application application, String message, int total) {
            this.application = application;
            this.message = message;
            this.total = total;
        }

        public void next() {
            index++;
            int currentLevel = 100;
            // With total zero nothing is divided. The level is taken as complete instead, so an
            // empty run never divides by zero.
            if (total != 0) {
                // Integer percent of items already begun, truncated: with total 7, the first call
                // gives index 0 and 0%, the fourth call gives index 3 and 42%. Multiplying in
                // float before the cast keeps small ratios from collapsing to zero under integer
                // division.
                currentLevel = (int) (100.0f * index / total);
            }
            // A line is logged only when the whole percent rises, so a large collection logs at
            // most about a hundred lines. At index 0 the value is 0, which is not above the
            // initial 0, so the first call stays silent.
            if (currentLevel > progress) {
                progress = currentLevel;
                application.log(message + " " + progress + "%");
            }
        }
    }

    public void autoUpdate29() throws DatastoreException, ApplicationException {
        if (application.hasTemplate("Default", "ConfirmationHeader")) {
            DocumentTemplate confirmationHeaderTemplate = application.getTemplate("ConfirmationHeader");
            if (confirmationHeaderTemplate.hasValue("ConfirmationStatus")) {
                Query query = new Query();
                query.setDocumentType("ConfirmationHeader");
                query.setAccessControl(false);
                // Picks only headers whose status equals the empty string. Headers that already
                // hold a status are left untouched.
                query.add(Query.exp("ConfirmationStatus", "=", new Value("")));
                CollectionDocument result = application.performQuery(query);
                Datastore defaultDatastore = application.getDefaultDatastore();
                // Datastore actions are switched off while the documents are rewritten and
                // switched back on afterwards. If a save throws, the method exits before that last
                // call and actions stay off.
                defaultDatastore.activateActions(false);
                for (int i = 0; i < result.getDocumentCount(); i++) {
                    Document confDoc = result.getDocument(i);
                    confDoc.setValue("ConfirmationStatus", new Value(ConfirmationStatus.NO_CONFIRMATION.toString()));
                    confDoc.save(true);
                }
                defaultDatastore.activateActions(true);
            }
        }
    }

    public void autoUpdate30() {
        migrateActions();
    }

    public void autoUpdate32() {
        migrateActions();
    }

    public void autoUpdate33() {
        DocumentTemplate template = application.getTemplate("Default", "EmployeeTimeAccountChange");
        if (template != null) {
            try {
                ((SQLDatastore) application.getDatastore("Default")).fixTimestamp(template, "BookingDate", "DATE");
            } catch (DatastoreException ex) {
                BsmLogger.logger.error("Error: Change type of field pBookingDate in table pEmployeeTimeAccountChange"
                        + "\t from TIMESTAMP to DATE (mysql only)", ex);
            }
        }
    }

    public void autoUpdate35() {
        updateXmlDocs("Config", "WorkflowGroup");
        updateXmlDocs("WorkflowConfig", "WorkflowGroup");
        updateXmlDocs("Conditions", "ConditionConfig");
    }

    public void autoUpdate36() {
        updateXmlDocs("Conditions", "ConditionConfig");
    }

    public void autoUpdate40() throws DatastoreException, ApplicationException {
        ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
        Collection<Value> transitions = projectWorkflowConfig.getTransitions();
        // Transitions are filled from the Config store only when the list is empty, so a workflow
        // that already has transitions is never changed.
        if (transitions.size() < 1) {
            Query query = new Query();
            query.setDatastore("Config");
            query.setAccessControl(false);
            query.setDocumentType("ProjectTransition");
            CollectionDocument result = application.performQuery(query);
            for (int i = 0; i < result.getDocumentCount(); i++) {
                Document transDoc = result.getDocument(i);
                transitions.add(new Value(transDoc.createDocumentLink()));
            }
            projectWorkflowConfig.setTransitions(transitions);
            projectWorkflowConfig.save();
        }
    }

    public void autoUpdate44() throws DatastoreException, ApplicationException {
        ActionPersister datastoreActionPersister = (ActionPersister) application.getComponentOfType(ActionPersister.class);
        datastoreActionPersister.autoUpdateSortedActions("0", application);
    }

    public void autoUpdate46() throws DatastoreException, ApplicationException {
        deleteDocument(new DocumentLink("Conditions", "ConditionConfig", new Value("ProjectValid")));
    }

    public void autoUpdate47() throws DatastoreException, ApplicationException {
        Query query = Query.create(false, "Report");
        CollectionDocument reports = application.perform(query, "Reports");
        Iterator<Document> i = reports.iterator();
        while (i.hasNext()) {
            Document document = i.next();
            // The names are collected first and removed in a second loop. Removing them while
            // iterating over the live property key set could disturb that iteration.
            Collection<String> oldNames = CollectionUtils.getEntriesMatching(document.getProperties().keySet(), "Action_00[0-9]?__.*");
            boolean needSave = false;
            Iterator<String> p = oldNames.iterator();
            while (p.hasNext()) {
                String oldName = p.next();
                if (document.getProperty(oldName) != null) {
                    document.removeProperty(oldName);
                    needSave = true;
                }
            }
            // A report is saved only if at least one property was actually removed.
            if (needSave) {
                document.getDatastore().activateActions(false);
                document.save(true);
                document.getDatastore().activateActions(true);
            }
        }
    }

    public void autoUpdate51() {
        updateXmlDocs("Settings", "IDQLQuery");
    }

    public void autoUpdate52() {
        // Fix invalid references in document links
        Set<String> fixedFields = new HashSet<String>();
        fixedFields.add("WorkflowConfig.Ballots1");
        fixedFields.add("WorkflowConfig.Ballots2");
        fixedFields.add("WorkflowConfig.Ballots3");
        fixedFields.add("WorkflowConfig.NotificationsOnInit");
        fixedFields.add("WorkflowConfig.NotificationsOnApproval");
        fixedFields.add("WorkflowConfig.NotificationsOnRejection");
        fixedFields.add("BallotConfig.Voters");
        fixedFields.add("ProjectWorkflowConfig.Transitions");

        Query query = new Query();
        query.addType("WorkflowConfig");
        query.addType("BallotConfig");
        query.addType("WorkflowGroup");
        query.addType("ProjectWorkflowConfig");
        query.addType("ProjectTransition");
        query.setAccessControl(false);
        query.setDatastore("WorkflowConfig");
        // Each document gets its own save attempt. A failed save is logged and the loop goes on to
        // the next document.
        query.setSorting(new DescriptiveSorting(application));
        CollectionDocument documents = application.perform(query);

        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document document = documents.getDocument(i);
            boolean changed = false;
            if (fixLinks(fixedFields, document)) {
                changed = true;
            }
            if (fixProperties(document)) {
                changed = true;
            }
            if (changed) {
                try {
                    document.save(true);
                    application.log("Fixed: " + document.toString());
                } catch (Exception ex) {
                    application.log("Error saving " + document + ": " + ex.toString());
                }
            } else {
                application.log("No changes: " + document.toString());
            }
        }
    }

    public void autoUpdate53() {
        Query query = new Query();
        query.setDatastore("Conditions");
        query.setAccessControl(false);
        query.setDocumentType("ConditionConfig");
        CollectionDocument result = application.performQuery(query);
        for (int i = 0; i < result.getDocumentCount(); i++) {
            Document conditionDoc = result.getDocument(i);
            // First pass: the CompoundAnd property is retyped to STRING and saved. The query is
            // then run again, so the second pass reads the values with the new type.
            conditionDoc.setProperty("CompoundAnd",
                    "Type",
                    new Value("STRING"));
            try {
                conditionDoc.save(true, false);
            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (ApplicationException ex) {
                application.log(ex);
            }
        }
        query.setDatastore("Conditions");
        query.setAccessControl(false);
        query.setDocumentType("ConditionConfig");
        result = application.performQuery(query);
        for (int i = 0; i < result.getDocumentCount(); i++) {
            Document conditionDoc = result.getDocument(i);
            // A null value or "0" becomes OR, and "1" becomes AND. Any other value stays as it is,
            // but the document is saved anyway.
            if (conditionDoc.getValue("CompoundAnd").isNull()) {
                conditionDoc.setValue("CompoundAnd", BinaryBooleanOperator.OR.toString());
            } else if (conditionDoc.stringValue("CompoundAnd").trim().equals("0")) {
                conditionDoc.setValue("CompoundAnd", BinaryBooleanOperator.OR.toString());
            } else if (conditionDoc.stringValue("CompoundAnd").trim().equals("1")) {
                conditionDoc.setValue("CompoundAnd", BinaryBooleanOperator.AND.toString());
            }
            try {
                conditionDoc.save(true, false);
            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (ApplicationException ex) {
                application.log(ex);
            }
        }
    }

    public void autoUpdate54() {
        updateXmlDocs("WorkflowConfig", "ProjectTransition");
    }

}
