package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Keeps baseline documents' access rights in line with the source project and keeps at most one
 * plan project flagged valid per baseline.
 */
public class BackendListener_Baseline extends DefaultTemplateActionListener {

	public void beforeUpdate(ActionEvent actionEvent, Document document) throws Exception {
		if (document != null) {
			setBaselineRights(document);
		}
		String field = "ValidPlanProject";
		// Same handling for both flags: pass 0 uses ValidPlanProject, pass 1 ValidRefPlanProject.
		for (int i=0; i<2; i++) {
			if (i==1) field = "ValidRefPlanProject";
			if (document.hasValue(field) && document.getType().equals( "PlanProject" )) {
				Document oldPlanProject = loadOldVersion(document);
				// Acts only when the flag is new or differs from the stored version, so unchanged
				// saves do not touch the source project.
				if ( document.getChangeState().equals( ChangeState.New ) || !oldPlanProject.getValue(field).equals(document.getValue(field))) {
					if (J.notNull(document.getValue("BaselineSource"))) {
						Document projectSource = document.followLink("BaselineSource",false);
						if (document.booleanValue(field)) {
							projectSource.setValue("ValidBaseline", document.createDocumentLink());
							projectSource.save(true,false);
						} else if (projectSource.getValue("ValidBaseline").equals(new Value(document.createDocumentLink()))) {
							projectSource.setValue("ValidBaseline", new Value((byte)0));
							projectSource.save(true,false);
						}
					}
				}
			}
		}
	}

	public void beforeInsert(ActionEvent actionEvent, Document document) throws Exception {
		if (document != null) {
			setBaselineRights(document);
		}
	}

	/**
	 * Follows links back to the project the baseline was taken from; returns null when no path
	 * applies or a link cannot be followed.
	 */
	public Document getOriginalProject(Document document) {
		Application application = document.getApplication();
		Document project = null;
		try { 
			if (document != null) {
				if (document.getType().equals("Baseline")) {
					project = document.followLink("Project",false);
				} else if (document.hasValue("Project") && !document.getValue("Project").isNull() && !document.hasValue("Baseline")) {
					Document planProject = document.followLink("Project",false);
					if (planProject.hasValue("BaselineSource") && !planProject.getValue("BaselineSource").isNull()) {
						project = planProject.followLink("BaselineSource",false);
					}
				} else if (document.hasValue("PlanProject") && !document.getValue("PlanProject").isNull() && !document.hasValue("Baseline")) {
					Document planProject = document.followLink("PlanProject",false);
					if (planProject.hasValue("BaselineSource") && !planProject.getValue("BaselineSource").isNull()) {
						project = planProject.followLink("BaselineSource",false);
					}
				} else if (document.hasValue("BaselineSource") && !document.getValue("BaselineSource").isNull())  {
					if (document.getType().equals("PlanProjectPlanning") || document.getType().equals("PlanJobPlanning")) {
						// Planning entries reach the source through their plan job's project.
						project = document.followLinks("PlanJob.Project.BaselineSource", false,false,true,false);
					} else {
						project = document.followLink("BaselineSource",false);
					}
				}
			}
		} catch (DataNotFoundException e) {
			application.log(e);
		} catch (AccessException e) {
			application.log(e);
		}
		return project;
	}

	/**
	 * Copies the relatives and friends access IDs of the original project; saves only when one of
	 * them differs.
	 */
	private void setBaselineRights(final Document document) {
		Application application = document.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		Document originalProject = getOriginalProject(document);
		try {
			Integer[] access = projectile.getAccessIDs( originalProject );
			IndividualAccessRights accessRights = AccessManager.getRights( document, true );
			boolean changes = false;
			if ( ! accessRights.getRelatives().equals(access[0]) ) {
				accessRights.setRelatives(access[0]);
				changes = true;
			}
			if ( ! accessRights.getFriends().equals(access[1]) ) {
				accessRights.setFriends(access[1]);
				changes = true;
			}
			if ( changes ) {
				document.setAccessRights( accessRights );
				document.save( true );
			}
		} catch (ApplicationException ex) {
			application.log( ex );
		} catch (DatastoreException e) {
			application.log(e);
		}
	}

	public void onChange_ValidPlanProject(ActionEvent actionEvent, Document document) {
		changeFlagField(document, "ValidPlanProject");
	}
	
	public void onChange_ValidRefPlanProject(ActionEvent actionEvent, Document document) {
		changeFlagField(document, "ValidRefPlanProject");
	}
	
	/**
	 * Rejects a flag on a non-topmost project, and a true flag when another plan project of the
	 * same baseline already has it.
	 */
	public boolean validityChecking(ActionEvent actionEvent, final Document document) {
		final Application application = document.getApplication();
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate(document);
		acceptChange(document);
		if (validity == null)
			validity = document.getValidity();
		else
			validity.add(document.getValidity());
		String field = "ValidPlanProject";
		for (int i=0; i<2; i++) {
			if (i==1) field = "ValidRefPlanProject";
			if (document.hasValue(field)) {
				if (!document.getValue("ParentProject").isNull())
				{
					if ( validity == null )
					validity = new DocumentValidity( document, (byte) 2, null );
					else
					validity.add( document.getValidity() );
					validity.invalidateField( field, (byte) 2, "Flag may only be set in topmost project");
				}
				else if (document.booleanValue(field)==true) {
					Query query = Query.create(false, "PlanProject");
					query.add( "Baseline", "=", document.getValue("Baseline") );
					query.add( "Id", "!=", document.getValue("Id") );
					query.add( field, "=", new Value(true) );
					CollectionDocument otherValids = application.performQuery(query);
					if (otherValids.getDocumentCount() > 0) {
						if ( validity == null )
							validity = new DocumentValidity( document, (byte) 2, null );
						else
							validity.add( document.getValidity() );
							validity.invalidateField( field, (byte) 2, "Flag may only be set in one project plan. Another document is already flagged as valid");
					}
				}
			}
		}	
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		} else
			return true;
	}
	
	public boolean acceptChange(final ActionEvent actionEvent, final Document document) {
		return acceptChange(document);
	}
	
	private boolean acceptChange(final Document document) {
		DocumentValidity validity = null;
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		} else
			return true;
		}

	/**
	 * Returns the stored state of the document with notifications off, or null when reload fails.
	 */
	private Document loadOldVersion(final Document current) {
		Document old = new Document(current,true,false);
		old.setNotifyOn(false);
		try {
			old.reload();
			return old;
		} catch (DatastoreException ex) {
			current.getApplication().log(ex);
			return null;
		}
	}

	/**
	 * Setting a flag on a topmost plan project clears it on every sibling in the baseline.
	 */
	private void changeFlagField(Document project, String field) {
		if (project.getDocumentType().equals("PlanProject") && (project.hasValue(field)) && (J.isNull(project.getValue("ParentProject")))) {
			Application application = project.getApplication();
			Datastore datastore = project.getDatastore();
			if ( project.booleanValue(field)) {
				try {
					Document baseline = project.followLink("Baseline",false);
					ValueList planProjects = baseline.collectionValue("PlanProjects");
					planProjects.remove(new Value(project.createDocumentLink()));
					// Actions are switched off while siblings are saved so their listeners do not
					// fire; every error path switches them back on.
					datastore.activateActions(false);
					for (Value planProjectLink : planProjects) {
						Document planProject = application.load( planProjectLink.documentLinkValue() );
						planProject.setValue(field,new Value(false));
						planProject.save(true,false);
					}
					// Actions are switched on again before this save so this project's own
					// listeners still run.
					project.setValue(field,new Value(true));
					datastore.activateActions(true);
					project.save(true,false);
				} catch (DataNotFoundException e) {
					application.log(e);
					datastore.activateActions(true);
				} catch (AccessException e) {
					application.log(e);
					datastore.activateActions(true);
				} catch (DatastoreException e) {
					application.log(e);
					datastore.activateActions(true);
				} catch (ApplicationException e) {
					application.log(e);
					datastore.activateActions(true);
				}
			} 
		}
	}
}
