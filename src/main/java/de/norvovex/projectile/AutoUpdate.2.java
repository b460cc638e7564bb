package de.norvovex.projectile;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.persistence.RoleLink;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import de.norvovex.access.defaults.EmployeeRole;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.project.Employee;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.OfferLine;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import java.io.File;
import java.util.Iterator;

/**
 * Each autoUpdateNN method moves stored documents or configuration to a newer layout. Most of them
 * switch datastore actions off around their saves and switch them back on afterwards.
 */
public class AutoUpdate {

    /**
     * Writes coarse progress for a long update loop to the application log, with one line for each
     * new whole percent.
     */
    private class Progress {

        private Application application;
        private String message;
        private int total;
        /**
         * Starts at -1 so that the first next() call moves to index 0.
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
            if (total != 0) {
                // This measures items started, not items finished. The first call reports 0%, and
                // with 4 items the last call reports 75% (3 * 100 / 4). With a total of 0 the
                // level stays at 100.
                currentLevel = (int) (100 * (float) index / (float) total);
            }
            // A line is logged only when the whole percentage rises, so 1000 items give at most
            // about 100 log lines.
            if (currentLevel > progress) {
                progress = currentLevel;
                application.log(message + " " + progress + "%");
            }
        }
    }
}
