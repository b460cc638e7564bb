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
	
	
	
	public void autoUpdate24() throws DatastoreException, ApplicationException {
		Datastore defaultDatastore = application.getDefaultDatastore();
		AccessManager accessManager = application.getAccessManager();

		// Default Role in Employee updaten.
		Query query = Query.create(false, "Employee");
		CollectionDocument employees = application.perform(query, application.getDefaultDatastore());
		int count = employees.getDocumentCount();
		Progress progress = new Progress(application,"Set default role in employee",count);
		for (int i = 0; i < count; i++) {
			progress.next();
			Document employee = employees.getDocument(i);
			String groupName = employee.stringValue("Usergroup");
			// Groups are looked up under "0". An employee whose group is not found only gets a
			// warning and keeps the DefaultRole it has.
			Group group = accessManager.getGroupByName("0", groupName);
			if (group == null) {
				application.log("Warning: Employee "+employee+" has no existing usergroup. Please fix.");
			} else {
				try {
					RoleLink roleLink = new RoleLink(group);
					employee.setValue("DefaultRole", roleLink.getDocumentLink(application));
					defaultDatastore.activateActions(false);
					employee.save(true);
					defaultDatastore.activateActions(true);
					// Rights are updated after the employee has been saved with its new
					// DefaultRole.
					Employee.updateRightsUser(employee, true);
				} catch (Throwable ex) {
					application.log(ex, "Error updating Employee Usergroup -> DefaultRole for '"+employee+"'");
				}
			}
		}

		// IsRole automatisch setzen.
		ValueList usergroups = application.getCollectionManager().get("Usergroups");
		progress = new Progress(application, "Set IsRole flag in usergroups", usergroups.size());
		for (Iterator<Value> i = usergroups.iterator(); i.hasNext();) {
			progress.next();
			String groupName = i.next().stringValue();
			Group group = accessManager.getGroupByName("0", groupName);
			if (group != null) {
				group.setIsRole(true);
				accessManager.update(group);
			}
		}
		
		// Statische Kollektion "Usergroups" löschen.
		File file = new File(Fullname.fullname("config/collections/Collection_Usergroups.xml"));
		// The file is removed only if it exists. The delete result is not checked.
		if (file.exists()) {
			file.delete();
		}
		
		// DefaultRole in Projectile Config setzen.
		EmployeeRole employeeRole = (EmployeeRole) application.getComponentOfType(EmployeeRole.class);
		Group group = employeeRole.getGroup("0");
		if (group != null) {
			ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
			Document projectileDefault = configDatastore.getConfigDocument("Projectile", "Default");
			// Set only when DefaultRole is empty, so an existing value is kept.
			if (projectileDefault.getValue("DefaultRole").isNull()) {
				projectileDefault.setValue("DefaultRole", employeeRole.getRoleLink("0").getDocumentLink(application));
				boolean actionsActive = configDatastore.actionsActivated();
				configDatastore.activateActions(false);
				projectileDefault.save(true);
				configDatastore.activateActions(actionsActive);
			}
		}
	}
}
