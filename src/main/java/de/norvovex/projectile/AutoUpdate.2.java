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
	
	private Application application;
    private Projectile projectile;
	
	public void autoUpdate14() throws DatastoreException, ApplicationException {
		// If access to the AutoNumber document is refused, the exception is swallowed and the
		// settings stay unchanged.
		DocumentLink link = new DocumentLink("Settings", "AutoNumber", new Value("ProcessId"));
		link.setAccessControl(false);
		Document autoNumberDoc = null;
		try {
			autoNumberDoc = application.getDocument(link);
		} catch (AccessException ae) {
		}
		if (autoNumberDoc != null) {
			autoNumberDoc.setValue("UseCurrentNumber", false);
			autoNumberDoc.setValue("NumberFormat", "${UID}");
			autoNumberDoc.setValue("AutoCheckExistence", false);
			try {
				autoNumberDoc.save(true);
			} catch (DatastoreException dse) {
				application.log(dse);
			}
		}
	}
	public void autoUpdate15() throws DatastoreException, ApplicationException {
		ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
		ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
		Document timeTrackerDefault = configDatastore.getConfigDocument("TimeTracker", "Default");
		// Falls back to the clients datastore when the config datastore has no TimeTracker Default
		// document. The same lookup appears in several methods below.
		if (timeTrackerDefault == null) {
			timeTrackerDefault = clientsDatastore.getConfigDocument("TimeTracker", "Default");
		}
		// Runs unless UseAssessableTime already exists with type 0. A stored boolean is turned
		// into a "1"/"0" value bound to the UseAssessableTimeOptions collection, and the old
		// setting is kept. Once this has succeeded, a second run does nothing.
		if (!(timeTrackerDefault.hasValue("UseAssessableTime") && (timeTrackerDefault.getType("UseAssessableTime") == 0))) {
			boolean oldValue = false;
			if (timeTrackerDefault.hasValue("UseAssessableTime")) {
				oldValue = timeTrackerDefault.booleanValue("UseAssessableTime");
				// The old value is removed first so that addValue can create it again with the new
				// type and properties.
				timeTrackerDefault.removeValue("UseAssessableTime");
			}
			timeTrackerDefault.addValue("UseAssessableTime", new Value(oldValue ? "1" : "0"), false);
			timeTrackerDefault.setProperty("UseAssessableTime", "Collection", new Value("UseAssessableTimeOptions"));
			timeTrackerDefault.setProperty("UseAssessableTime", "Tab", new Value("Optionen"));
			// Actions are restored to the state they had before, not forced back on.
			boolean actionsActive = configDatastore.actionsActivated();
			configDatastore.activateActions(false);
			timeTrackerDefault.save(true);
			configDatastore.activateActions(actionsActive);
		}
	}
	
	public void autoUpdate16() throws DatastoreException, ApplicationException {
		Datastore defaultDatastore = application.getDefaultDatastore();
		defaultDatastore.activateActions(false);
		DocumentTemplate offerLineTemplate = application.getTemplate("OfferLine");
		if ((offerLineTemplate != null) && offerLineTemplate.hasValue("UnitPrice")) {
			Query q = new Query();
			q.setDocumentType("OfferLine");
			// Only lines whose UnitPrice matches this query value are recalculated. A failed save
			// is logged, and the loop goes on with the next line.
			q.add(Query.exp("UnitPrice", "=", new Value((byte) 2)));
			q.setAccessControl(false);
			CollectionDocument allOfferLines = application.performQuery(q);
			for (int i = 0; i < allOfferLines.getDocumentCount(); i++) {
				Document offerLineDoc = allOfferLines.getDocument(i);
				OfferLine.calculateUnitPrice(offerLineDoc);
				try {
					offerLineDoc.save(true);
				} catch (DatastoreException dse) {
					application.log(dse);
				}
			}
		}
		DocumentTemplate invoiceLineTemplate = application.getTemplate("InvoiceLine");
		if ((invoiceLineTemplate != null) && invoiceLineTemplate.hasValue("UnitPrice")) {
			Query q = new Query();
			q.setDocumentType("InvoiceLine");
			q.add(Query.exp("UnitPrice", "=", new Value((byte) 2)));
			q.setAccessControl(false);
			CollectionDocument allInvoiceLines = application.performQuery(q);
			for (int i = 0; i < allInvoiceLines.getDocumentCount(); i++) {
				Document invoiceLineDoc = allInvoiceLines.getDocument(i);
				InvoiceLine.calculateUnitPrice(invoiceLineDoc, true);
				try {
					invoiceLineDoc.save(true);
				} catch (DatastoreException dse) {
					application.log(dse);
				}
			}
		}
		defaultDatastore.activateActions(true);
	}
	
	public void autoUpdate17() throws DatastoreException, ApplicationException {
		Query q = new Query();
		q.setType("Ticket");
		CollectionDocument coll = application.getDefaultDatastore().query(q);
		// The progress total comes from the query result, so progress reaches the last ticket when
		// next() is called for it.
		Progress progress = new Progress(application, "Ticket.IsPublic2 = Ticket.IsPublic", coll.getDocumentCount());
		Iterator<Document> i = coll.toList().iterator();
		while (i.hasNext()) {
			progress.next();
			Document ticket = i.next();
			ticket.setValue("IsPublic2", new Value(ticket.booleanValue("IsPublic") ? "1" : "0"));
			// Actions are switched back on in finally, so a failed save still re-enables them. The
			// exception still ends the loop.
			ticket.getDatastore().activateActions(false);
			try {
				ticket.save(true);
			} finally {
				ticket.getDatastore().activateActions(true);
			}
		}
	}
	
	public void autoUpdate18() throws DatastoreException, ApplicationException {
		DocumentTemplate earnedValueTemplate = application.getTemplate("EarnedValue");
		if ((earnedValueTemplate != null) && earnedValueTemplate.hasValue("HoursPerDayDouble")) {
			Query q = new Query();
			q.setType("EarnedValue");
			q.setAccessControl(false);
			CollectionDocument result = application.performQuery(q);
			for (int i=0; i < result.getDocumentCount(); i++) {
				Document doc = result.getDocument(i);
				// Copies HoursPerDay into the double field, so a stored 8 becomes 8.0.
				doc.setValue("HoursPerDayDouble", doc.doubleValue("HoursPerDay"));
				doc.save(true);
			}
		}
	}
	
	public void autoUpdate21() throws DatastoreException, ApplicationException {
		String sparetimeConstant = WorkingTimeType.SPARE_TIME_COMPENSATION.toString();
		boolean reset = false;
		Datastore defaultDatastore = application.getDefaultDatastore();
		Document config = projectile.getCustomization("Projectile");
		String sparetimeProjectile = "";
		// reset becomes true only when SpareTimeCompensation is present, not null and different
		// from the constant. In any other case the method changes nothing.
		if (config.hasValue("SpareTimeCompensation") && !config.getValue("SpareTimeCompensation").isNull()) {
			sparetimeProjectile = config.stringValue("SpareTimeCompensation");
			if (!sparetimeConstant.equals(sparetimeProjectile)) {
				reset = true;
			}
		}
		if (reset) {
			ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
			configDatastore.activateActions(false);
			config.setValue("SpareTimeCompensation", sparetimeConstant);
			
			// Eintrag in der Kollektion Anwesenheit updaten...
			DocumentLink link = new DocumentLink("Collections", "Collection", new Value("Presence"));
			link.setAccessControl(false);
			Document collectionPresenceDoc = null;
			try {
				collectionPresenceDoc = application.getDocument(link);
			} catch (AccessException ae) {
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			if (collectionPresenceDoc != null) {
				ValueList presences = collectionPresenceDoc.collectionValue("Entries");
				Datastore collectionDatastore = application.getDatastore("Collections");
				// The entry is swapped only while the collection still holds the previous value.
				// Otherwise the collection stays as it is.
				if (presences.contains(new Value(sparetimeProjectile))) {
					collectionDatastore.activateActions(false);
					presences.remove(new Value(sparetimeProjectile));
					presences.add(new Value(sparetimeConstant));
					collectionPresenceDoc.save(true);
					collectionDatastore.activateActions(true);
				}
			}
			// vorhandene Arbeitszeiten updaten...
			Query query = new Query();
			query.setDocumentType("WorkingTime");
			query.setSpecialProperty("SQL_LoadAll",new Value(true));
			query.setAccessControl(false);
			query.add(Query.exp("Presence", "=", new Value(sparetimeProjectile)));
			CollectionDocument result = application.performQuery(query);
			defaultDatastore.activateActions(false);
			for (int i=0; i < result.getDocumentCount(); i++) {
				Document wtDoc = result.getDocument(i);
				try {
					// For each working time, the steps run in this order: delete, set the new
					// Presence, then save. An AccessException on one row skips the rest of that
					// row, and the loop continues.
					wtDoc.delete(false, true, null);
					wtDoc.setValue("Presence", sparetimeConstant);
					wtDoc.save(true);
				} catch(AccessException ae) {
				}
			}
			defaultDatastore.activateActions(true);
			configDatastore.activateActions(true);
		}
	}
	
	public void autoUpdate22() throws DatastoreException, ApplicationException {		
		DocumentTemplate projectTemplate = application.getTemplate("Project");
		// Recalculation happens only when the Project template has this field. The project of
		// every billed foreign invoice line is collected first, and then each project's assessment
		// data is updated.
		if (projectTemplate.hasValue("CurrentForeignInvoiceAmountNetto")) {
			Query query = new Query();
			query.setDocumentType("ForeignInvoiceLine");
			query.setAccessControl(false);
			query.add(Query.exp("ForeignInvoiceLine.Invoice", "->", "ForeignInvoice"));
			query.add(Query.exp("ForeignInvoice.InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString())));
			CollectionDocument invoiceLines = application.performQuery(query);
			ValueList involvedProjects = new ValueListImpl(application);
			for (int i = 0; i < invoiceLines.getDocumentCount(); i++) {
				Document invoiceLineDoc = invoiceLines.getDocument(i);
				if (!invoiceLineDoc.getValue("Project").isNull()) {
					involvedProjects.add(invoiceLineDoc.getValue("Project"),(byte) 1);
				}
			}
			for (int p = 0; p < involvedProjects.size(); p++) {
				DocumentLink projectLink = involvedProjects.get(p).documentLinkValue();
				try {
					// Failures for one project are logged so that the remaining projects are still
					// updated.
					de.norvovex.project.Project.updateAssessmentData(projectLink, application);
				} catch (DatastoreException ex) {
					application.log(ex);
				} catch (ApplicationException ex) {
					application.log(ex);
				}
			}
		}
	}
	
	public void autoUpdate23() throws DatastoreException, ApplicationException {
		ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
		ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
		Document ttConfig = configDatastore.getConfigDocument("TimeTracker", "Default");
		if (ttConfig == null) {
			ttConfig = clientsDatastore.getConfigDocument("TimeTracker", "Default");
		}
		if (ttConfig.hasValue("AsgConfig")) {
			String asgConfig = ttConfig.stringValue("AsgConfig");
			ttConfig.setValue("BreaksMonday", asgConfig);
			ttConfig.setValue("BreaksTuesday", asgConfig);
			ttConfig.setValue("BreaksWednesday", asgConfig);
			ttConfig.setValue("BreaksThursday", asgConfig);
			ttConfig.setValue("BreaksFriday", asgConfig);
			ttConfig.setValue("BreaksSaturday", asgConfig);
			ttConfig.setValue("BreaksSunday", asgConfig);
			ttConfig.removeValue("AsgConfig");
			ttConfig.getDatastore().activateActions(false);
			ttConfig.save(true);
			ttConfig.getDatastore().activateActions(true);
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
	
	public void autoUpdate27() throws DatastoreException, ApplicationException {
		String spareTimeCompensation = WorkingTimeType.SPARE_TIME_COMPENSATION.toString();
		// Eintrag in der Kollektion Anwesenheit updaten...
		DocumentLink link = new DocumentLink("Collections", "Collection", new Value("Presence"));
		link.setAccessControl(false);
		Document collectionPresenceDoc = null;
		try {
			collectionPresenceDoc = application.getDocument(link);
		} catch (AccessException ae) {
		} catch (DatastoreException ex) {
			application.log(ex);
		}
		if (collectionPresenceDoc != null) {
			ValueList presences = collectionPresenceDoc.collectionValue("Entries");
			Datastore collectionDatastore = application.getDatastore("Collections");
			// The exclusion for spare time compensation is added only on the run that also adds
			// the collection entry. A later run finds the entry and skips both steps.
			if (!presences.contains(new Value(spareTimeCompensation))) {
				collectionDatastore.activateActions(false);
				presences.add(new Value(spareTimeCompensation));
				collectionPresenceDoc.save(true);
				collectionDatastore.activateActions(true);
				ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
				ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
				Document timeTrackerDefault = configDatastore.getConfigDocument("TimeTracker", "Default");
				if (timeTrackerDefault == null) {
					timeTrackerDefault = clientsDatastore.getConfigDocument("TimeTracker", "Default");
				}
				ValueList excluded = timeTrackerDefault.collectionValue("ExcludePresenceFromTracking");
				excluded.add(new Value(spareTimeCompensation));
				configDatastore.activateActions(false);
				timeTrackerDefault.save(true);
				configDatastore.activateActions(true);
			}
		}
	}
}
