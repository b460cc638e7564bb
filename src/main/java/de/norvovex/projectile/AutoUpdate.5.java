package de.norvovex.projectile;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.intro.access.IntroTypeKey;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.multiclient.ClientManager;
import com.infodesire.v20.util.FileUtils;
import de.norvovex.calendar.Calendar;
import de.norvovex.project.VacationEntitlementType;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutoUpdate {

    @SuppressWarnings("unused")
    public void autoUpdate88() {
        DocumentLink docLink = new DocumentLink("Actions", "Action",
                new Value("credentials.FormLayouter"));
        Document action = null;
        try {
            application.load(docLink);

        }
        catch (DataNotFoundException e) {
            action = application.create("Actions", "Action");
            action.setAccessRights(
                    new IndividualAccessRights(0, 0, 0,
                            (byte) 0, (byte) 0, (byte) 0, (byte) 0));
            action.setValue("Name", "credentials.FormLayouter");
            try {
                action.save(true);
            }
            catch (Exception e2) {
                BSM.fatal(e2, "Error creating standard credential for FormLayouter");
            }
        }
    }

    @SuppressWarnings("unused")
    public void autoUpdate89() {
        DocumentLink docLink = new DocumentLink("Config", "Projectile",
                new Value("Default"));
        Document pDef;
        try {
            pDef = application.load(docLink);
            if (pDef.hasValue("VacationEntitlementContractBegin")
                    && pDef.hasValue("VacationEntitlementContractEnd")) {
                VacationEntitlementType type = VacationEntitlementType.YES;
                boolean save = false;
                // The first-of-month flag wins over the full-months flag; with neither set the
                // type stays YES.
                if (pDef.hasValue("VacationEntitlementOnlyFirstOfMonth")
                        && !pDef.getValue("VacationEntitlementOnlyFirstOfMonth")
                                .isNull()
                        && pDef.booleanValue(
                                "VacationEntitlementOnlyFirstOfMonth")) {
                    type = VacationEntitlementType.NO;
                }
                else if (pDef.hasValue("VacationEntitlementOnlyFullMonths")
                        && !pDef.getValue("VacationEntitlementOnlyFullMonths")
                                .isNull()
                        && pDef.booleanValue(
                                "VacationEntitlementOnlyFullMonths")) {
                    type = VacationEntitlementType.HALF_MONTH;
                }

                // Only empty begin/end fields are filled, so values already configured are kept
                // and the save is skipped when nothing changed.
                if (pDef.getValue("VacationEntitlementContractBegin").isNull()) {
                    pDef.set("VacationEntitlementContractBegin",
                            new Value(type.toString()));
                    save = true;
                }
                if (pDef.getValue("VacationEntitlementContractEnd").isNull()) {
                    pDef.set("VacationEntitlementContractEnd",
                            new Value(type.toString()));
                    save = true;
                }
                if (save) {
                    try {
                        pDef.save(true);
                    }
                    catch (DatastoreException e) {
                        BSM.fatal(e, "Error saving Projectile Default");
                    }
                    catch (ApplicationException e) {
                        BSM.fatal(e, "Error saving Projectile Default");
                    }
                }
            }
        }
        catch (DataNotFoundException e) {
            BSM.fatal(e, "Error loading Projectile Default");
        }

    }

    public void autoUpdate90() throws DatastoreException, ApplicationException, IOException {

        DocumentBasedTemplate docTemp = (DocumentBasedTemplate) application.getTemplate(
                "Clients", "TimeTracker");

        // The template file is copied only when no Clients TimeTracker template is loaded; the
        // reload runs in every case.
        if (docTemp == null) {

            FileUtils.copy("./config/templates/config/TimeTracker_.xml",
                    "./config/templates/clients/TimeTracker_.xml");
        }

        Templates.reload();
    }

    @SuppressWarnings("unlikely-arg-type")
    public void autoUpdate91() throws DatastoreException, ApplicationException,
    IOException {

        ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(
                ConfigDatastore.class);

        ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(
                ClientsDatastore.class);

        //Kopie des Default-TT ( aktuelle Daten:
        Document masterOld = configDatastore.getConfigDocument("TimeTracker",
                "Default");

        Document masterNew = clientsDatastore.getConfigDocument("TimeTracker",
                "Default");
        if (masterNew == null) {
            masterNew = application.create("Clients", "TimeTracker");
        }

        if (masterOld != null) {

            // Copying walks masterNew's field list, so only fields known to the new template are
            // carried over from the old default.
            for (int i = 0; i < masterNew.size(); i++) {

                String name = masterNew.getName(i);
                if (masterOld.hasValue(name)) {
                    masterNew.setValue(name, masterOld.getValue(name));
                }
            }
            // The merged default is saved only when an old default existed; with none, a newly
            // created masterNew is never persisted here.
            masterNew.save(true, false);
        }

        //Liste mit den restlichen Standard-TT erzeugen
        Query query = Query.create(false, "TimeTracker");
        query.add(
                Query.exp("Name", "!=", new Value("Default")));
        CollectionDocument rolesTTs = configDatastore.query(query);

        List<DocumentId> existing = new ArrayList<>();

        CollectionDocument newRolesTTs = clientsDatastore.query(query);
        for (int i = 0; i < newRolesTTs.getDocumentCount(); i++) {
            existing.add(newRolesTTs.get(i).getId());
        }

        for (int configIndex = 0; configIndex < rolesTTs.getDocumentCount();
                configIndex++) {

            Document roleTTConfig = rolesTTs.getDocument(configIndex);

            // The check compares document ids across two datastores, so a role config is skipped
            // only when the Clients datastore holds a document with the same id.
            if (!existing.contains(roleTTConfig.getId())) {

                Document newRoleTTConfig = application.create("Clients", "TimeTracker");

                for (int fieldIndex = 0; fieldIndex < roleTTConfig.size(); fieldIndex++) {

                    // The field name is read by index from masterNew while the loop bound comes
                    // from roleTTConfig, so each copy depends on both documents sharing field
                    // order and masterNew having at least as many fields; a shorter masterNew
                    // makes getName fail.
                    String name = masterNew.getName(fieldIndex);
                    // Only fields that the freshly created Clients template already declares are
                    // copied; fields present only in the old config document are dropped.
                    if (newRoleTTConfig.hasValue(name)) {

                        newRoleTTConfig.setValue(name, roleTTConfig.getValue(name));
                    }
                }
                newRoleTTConfig.save(true, false);
            }
            // Every old role config is deleted whether or not a copy was made in this run; an
            // access failure is logged and the loop carries on with the next one.
            try {
                roleTTConfig.delete(true, true, "Shredder");
            }
            catch (AccessException ex) {
                application.log(ex);
            }
        }
    }

    public void autoUpdate92() throws DatastoreException, ApplicationException {

        ClientManager clientManager = (ClientManager) application.getComponentOfType(
                ClientManager.class);

        ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(
                ClientsDatastore.class);

        // Without multi-client mode only the standard client's default is requested; otherwise
        // each non-standard client is first initialized from client "0" if needed.
        if (!clientManager.getMultiClientEnabled()) {
            clientsDatastore.getConfigDocument("0", "TimeTracker",
                    "Default");

        }
        else {
            Client standardClient = clientManager.get("0");

            MemoryLog log = new MemoryLog(application);
            for (Client client : clientManager.getClients()) {
                if (!client.isStandardClient()) {
                    if (!clientsDatastore.isInitializedForClient(client, false)) {
                        clientsDatastore.initialize(client, standardClient, log);
                    }
                }
                clientsDatastore.getConfigDocument(client.getId(), "TimeTracker",
                        "Default");
            }
            // Initialization output for all clients is collected in memory and written as one log
            // entry.
            application.log(log.toString(application));
        }

        //Check, if an default tt  is available in the configdatastore:

        ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(
                ConfigDatastore.class);

        Document originalDocument = configDatastore.getConfigDocument("TimeTracker",
                "Default");

        // The old default in the config datastore is deleted only after every client's default has
        // been requested above.
        if (originalDocument != null) {

            try {
                originalDocument.delete(true, true, "Shredder");
            }
            catch (AccessException ex) {
                application.log(ex);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void autoUpdate93() throws DatastoreException, ApplicationException {

        Document document = projectile.getCustomization("Projectile");

        document.setProperty("PreventTargetTimeExcess", "Visible", "0");

        boolean preventTargetTimeExcess = document.booleanValue(
                "PreventTargetTimeExcess");

        // Runs when the field is missing or empty; an existing non-null mode is never overwritten,
        // so a later run does nothing here.
        if (!document.hasValue("TargetTimeExcessMode") ||
                (J.isNull(document.getValue("TargetTimeExcessMode")))) {

            if (!document.hasValue("TargetTimeExcessMode")) {
                document.addValue("TargetTimeExcessMode", new Value((byte) 0),
                        false);

                document.setProperty("TargetTimeExcessMode", "Type",
                        new Value("STRING"));
                document.setProperty("TargetTimeExcessMode", "Collection",
                        new Value("TravelDateRestriction"));
                document.setProperty("TargetTimeExcessMode", "CaptionsCategory",
                        new Value("Value.TravelDateRestriction"));
                document.setProperty("TargetTimeExcessMode", "Tab",
                        new Value("Projektdaten"));
                document.moveField("TargetTimeExcessMode",
                        "PreventTargetTimeExcess");

            }

            // The old boolean maps to mode 2 when true and to mode 1 when false.
            if (preventTargetTimeExcess) {
                document.setValue("TargetTimeExcessMode",
                        2);
            }
            else {
                document.setValue("TargetTimeExcessMode",
                        1);
            }

            // Notification is paused only for this save; the server reload afterwards picks up the
            // changed customization.
            document.setNotifyOn(false);
            document.save(true);
            document.setNotifyOn(true);
            Server.getServer().reload();
        }
    }

    public void autoUpdate94() {
        // Removes access-list entries for the keys MY0 to MY19, 20 in total.
        for (int i = 0; i < 20; i++) {
            application.getAcl().remove(new IntroTypeKey("MY" + i));
        }
    }

    public void autoUpdate96()
            throws DatastoreException, ApplicationException {
        Document settingsDoc = projectile.getCustomization("Projectile");
        // The field is created only once; the conversion below also runs on customizations where
        // it already exists.
        if (!settingsDoc.hasValue("CheckResponseEstimatedTimeExceeded")) {
            settingsDoc.addValue("CheckResponseEstimatedTimeExceeded",
                    new Value(2,
                            (byte) 1),
                    false);

            settingsDoc.setProperty("CheckResponseEstimatedTimeExceeded", "Type",
                    new Value("INTEGER"));
            settingsDoc.setProperty("CheckResponseEstimatedTimeExceeded", "Tab",
                    new Value("Projektdaten"));
            settingsDoc.setProperty("CheckResponseEstimatedTimeExceeded",
                    "Collection", new Value("CheckResponse"));
            settingsDoc.setProperty("CheckResponseEstimatedTimeExceeded",
                    "CaptionsCategory", new Value("CheckResponse"));
            settingsDoc.moveField("CheckResponseEstimatedTimeExceeded",
                    "EmployeeCapacityCaptionWithEstimated");

            // Unlike autoUpdate93, notification is not turned back on after these saves.
            settingsDoc.setNotifyOn(false);
            settingsDoc.save(true);
        }

        // A non-zero setting combined with an active ShowWarningEstimatedTimeExceeded flag is
        // collapsed to 1 and the old warning field is hidden.
        if (settingsDoc.hasValue("CheckResponseEstimatedTimeExceeded")
                && !settingsDoc.getValue("CheckResponseEstimatedTimeExceeded")
                        .isNull()
                && settingsDoc.intValue(
                        "CheckResponseEstimatedTimeExceeded") != 0) {
            if (settingsDoc.hasValue("ShowWarningEstimatedTimeExceeded")
                    && settingsDoc.booleanValue(
                            "ShowWarningEstimatedTimeExceeded")) {
                settingsDoc.setProperty("ShowWarningEstimatedTimeExceeded",
                        "Visible",
                        new Value("0"));
                settingsDoc.setValue("CheckResponseEstimatedTimeExceeded",
                        new Value(1));
                settingsDoc.setNotifyOn(false);
                settingsDoc.save(true);
            }
        }
    }

    public void autoUpdate100() throws DatastoreException, ApplicationException {
        // Récupération du nombre d'heures travailllées dans une journée
        double workingHoursDay = 8.0;
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        if (projectile != null) {
            ConfigDocument configDoc = projectile.getConfig();
            if (configDoc != null) {
                String branch = configDoc.getFiliale();
                Calendar calendar = projectile.getCalendar(branch);
                if (calendar != null) {
                    workingHoursDay = calendar.getWorkingHoursDay();
                }
                if (workingHoursDay <= 0.0) {
                    workingHoursDay = 8.0;
                }
            }
        }

        // Mise à jour de "InvoiceLine"
        DocumentTemplate template = application.getTemplate("InvoiceLine");
        Query query;
        // Runs only when the template declares both fields; otherwise these lines are left
        // untouched.
        if (template.hasValue("DailyPrice") && template.hasValue("UnitPrice")) {
            query = Query.create(false, template.getType());
            CollectionDocument documents = application.perform(query);
            Document document;
            for (int i = 0; i < documents.getDocumentCount(); i++) {
                document = documents.getDocument(i);
                // DailyPrice is derived from the hourly UnitPrice, e.g. 95.0 per hour times 8.0
                // hours gives 760.0.
                document.setValue("DailyPrice", document.doubleValue("UnitPrice") * workingHoursDay);
                application.getDatastore("Default").activateActions(false);
                document.save(true);
                application.getDatastore("Default").activateActions(true);
            }
        }

        // Mise à jour de "OfferLine"
        template = application.getTemplate("OfferLine");
        if (template.hasValue("DailyPrice") && template.hasValue("UnitPrice")) {
            query = Query.create(false, template.getType());
            CollectionDocument documents = application.perform(query);
            Document document;
            for (int i = 0; i < documents.getDocumentCount(); i++) {
                document = documents.getDocument(i);
                document.setValue("DailyPrice", document.doubleValue("UnitPrice") * workingHoursDay);
                application.getDatastore("Default").activateActions(false);
                document.save(true);
                application.getDatastore("Default").activateActions(true);
            }
        }
    }
}
