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

    public void autoUpdate30() {
        migrateActions();
    }

    public void autoUpdate32() {
        migrateActions();
    }

    public void autoUpdate44() throws DatastoreException, ApplicationException {
        ActionPersister datastoreActionPersister = (ActionPersister) application.getComponentOfType(ActionPersister.class);
        datastoreActionPersister.autoUpdateSortedActions("0", application);
    }

}
