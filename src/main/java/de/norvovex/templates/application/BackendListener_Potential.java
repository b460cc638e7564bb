package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Listener for Potential documents; it keeps the linked project's potential fields in line with
 * its newest potential.
 */
public class BackendListener_Potential extends DefaultTemplateActionListener {

	public BackendListener_Potential() {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) throws Exception {
		super.actionPerformed(e);
	}
	

	/**
	 * Setzt alle Felder: EmployeeCreated und DateCreated.
	 */
	public void afterCreate(ActionEvent e, Document doc) throws Exception {
		Application app = doc.getApplication();
		Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);

		// uid der Person, die dieses Dokument anlegt.
		Document user = projectile.getUser();
		if (user != null) {
			doc.setValue("EmployeeCreated", new DocumentLink(user));
		}
		
		DateTime now = app.now();
		doc.setValue("DateCreated", now);
	}
	

	/**
	 * Befuellt die Potentialfelder mit den Werten des zuletzt angelegten Potentiales.
	 */
	public void onChange_Project(ActionEvent e, Document doc) throws Exception {
		Application app = doc.getApplication();

		Query query = Query.create(false, "Potential");
		query.add(Query.exp("Project", "=", new Value(doc.documentLinkValue("Project"))));
		query.sort("DateCreated", false);

		CollectionDocument potentials = app.perform(query);
		// With no earlier potential for the project the fields keep their current values.
		if (potentials.getDocumentCount() > 0) {
			Document potential = potentials.getDocument(0);
			doc.setValue("PotentialAmount", potential.getValue("PotentialAmount"));
			doc.setValue("PotentialTime", potential.getValue("PotentialTime"));
			doc.setValue("Probability", potential.getValue("Probability"));
			doc.setValue("DateOfSales", potential.getValue("DateOfSales"));
		}

	}

	
	public void afterInsert(ActionEvent event, Document doc) throws Exception {
		updateProject(doc, false);
		// Called only after insert, so rights are refreshed once for a new document and not on
		// every update.
		doc.rightsChanged();
	}


	public void afterUpdate(ActionEvent event, Document doc) throws Exception {
		updateProject(doc, false);
	}

	
	public void afterDelete(ActionEvent event, Document doc) throws Exception {
		// Deletion passes true so the deleted potential is left out when the newest remaining one
		// is chosen.
		updateProject(doc, true);
	}


	private boolean acceptChange(Document document) {

		DocumentValidity docValidity = null;

		if (docValidity != null) {
			document.setValidity(docValidity);
			return false;
		}

		return true;
	}
	
	
	@Override
	public boolean validityChecking(ActionEvent event, Document document) {
		DocumentValidator docValidator = new DocumentValidator();
		DocumentValidity docValidity = docValidator.validate(document);

		acceptChange(document);
		if (docValidity == null) {
			docValidity = document.getValidity();
		} else {
			docValidity.add(document.getValidity());
		}

		if (docValidity != null) {
			document.setValidity(docValidity);
			return false;
		}

		return true;
	}




	/**
	 * Copies the newest potential's values into the project, or empty values when none remain,
	 * then saves the project with actions turned off.
	 */
	private static void updateProject(Document potential, boolean deletion) {
		Application app = potential.getApplication();

		// Potential ohne Projekt ignorieren
		if (potential.getValue("Project").isNull()) return;

		// Projekt, zum Potential ermitteln
		Document project = null;
		try {
			// An access error is swallowed without logging; in both error cases project stays null
			// and the method returns.
			project = potential.followLink("Project", false);
		}
		catch (DatastoreException e) {
			app.log(e);
		} catch (AccessException e) {
		}
		if (project == null) return;

		
		// letztes Potential ermitteln
		Query query = new Query();
		query.setDocumentType("Potential");
		// Access control is off so that potentials the user cannot see still decide which one is
		// newest.
		query.setAccessControl(false);
		query.add(Query.exp("Project", "=", potential.getValue("Project")));
		// das geloeschte Potential nicht beachten
		if (deletion) {
			query.add(Query.exp("Id", "!=", potential.getValue("Id")));
		}
		query.sort("DateCreated", false);

		// These empty defaults are written to the project when no potential is left, such as after
		// deleting the last one.
		Value amount = new Value((byte) 2);
		Value time = new Value((byte) 2);
		Value prob = new Value((byte) 2);
		Value date = new Value((byte) 4);

		CollectionDocument potentials = app.performQuery(query);
		if (potentials.getDocumentCount() > 0) {
			Document latestPot = potentials.getDocument(0);
			amount = latestPot.getValue("PotentialAmount");
			time = latestPot.getValue("PotentialTime");
			prob = latestPot.getValue("Probability");
			date = latestPot.getValue("DateOfSales");
		}

		// Projekt auf neuestes Potential updaten
		if (project.hasValue("PotentialAmount") == true) {
			project.setValue("PotentialAmount", amount);
		}

		if (project.hasValue("PotentialTime") == true) {
			project.setValue("PotentialTime", time);
		}
		
		if (project.hasValue("Probability") == true) {
			project.setValue("Probability", prob);
		}
		if (project.hasValue("DateOfSales") == true) {
			project.setValue("DateOfSales", date);
		}

		try {
			// Actions are off during the save, probably so the project's own listeners do not run
			// again; they are switched back on even if save throws.
			project.getDatastore().activateActions(false);
			try {
				project.save(true, false);
			} finally {
				project.getDatastore().activateActions(true);
			}
		}
		catch (DatastoreException e) {
			app.log(e);
		} catch (ApplicationException e) {
			app.log(e);
		}
	}

}
