package de.norvovex.projectile;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutoUpdate {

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

                    // The field name is read by index from roleTTConfig, the same document that
                    // supplies the loop bound and the copied value.
                    String name = roleTTConfig.getName(fieldIndex);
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
}
