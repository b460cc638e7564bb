package de.norvovex.templates.application;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManager;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.ViewManager;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.entity.entities.Employees;
import de.norvovex.modules.adjustAssessableTime.AdjustUtils;
import de.norvovex.modules.hoai.FeeCalculation;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.project.Job;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.resolve.PeriodOutOfRange;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Listener for Process documents; covers date checks against the project, job creation, rights and
 * HOAI recalculation.
 */
public class BackendListener_Process extends DefaultTemplateActionListener {

	public BackendListener_Process() {
		super();
	}
	

	@Override
	public boolean validityChecking(ActionEvent event, Document document) {
		DocumentValidator docValidator = new DocumentValidator();
		DocumentValidity docValidity = docValidator.validate(document);

		/*
		 * pruefen, ob Beginn und Ende des Vorganges im Zeitraum
		 * des Projektes liegen
		 */
		Job jIn = new Job(document);
		Document project = jIn.getProject(false);
		if (project != null) {
			DateTime dtProcessBegin = new DateTime(
					document.getValue("BeginDatePlanning").dateValue());
			DateTime dtProcessEnd = new DateTime(
					document.getValue("EndDatePlanning").dateValue());

			DateTime dtProjectBegin = new DateTime(project.getValue(
					"ProjectBeginDatePlanning").dateValue());
			DateTime dtProjectEnd = new DateTime(project.getValue(
					"ProjectEndDatePlanning").dateValue());

			// PeriodOutOfRange.check gets the validity found so far and returns the combined
			// result.
			docValidity = PeriodOutOfRange.check(document, docValidity,
					dtProcessBegin, dtProcessEnd, dtProjectBegin,
					dtProjectEnd);
		}

		if (docValidity != null) {
			document.setValidity(docValidity);
			return false;
		}

		return true;
	}


	public void beforeUpdate(ActionEvent e, Document depot) throws Exception {
		Application app = depot.getApplication();
		
		// Jobs are updated before the process is recalculated from them.
		Job.updateJobsInProcess(depot);

		Job.recalculateProcess(depot);

		Document project = null;
		if (depot.getValue("Project").isNull() == false) {
			DocumentLink dl = depot.documentLinkValue("Project");
			// Access control is off on the link so the project is read even without the user's
			// rights; an access error leaves project null.
			dl.setAccessControl(false);
			try {
				project = app.getDocument(dl);
			} catch (AccessException ex) {
			} catch (DatastoreException ex) {
				app.log(ex);
			}
		}
		if (project != null) {
			ProjectWorkflowConfig config = (ProjectWorkflowConfig) app.getComponentOfType(ProjectWorkflowConfig.class);
			Collection activeStates = config.getActiveStates();
			Value status = project.getValue("Active");
			// For projects not in an active workflow state, the target dates follow the planning
			// dates.
			if (activeStates.contains(status) == false) {
				if (depot.hasValue("TargetBegin") == true) {
					depot.setValue("TargetBegin", depot.getValue("BeginDatePlanning"));
				}
				if (depot.hasValue("TargetEnd") == true) {
					depot.setValue("TargetEnd", depot.getValue("EndDatePlanning"));
				}
			}
			
			// Rights are created here only when the data-view service is not globally active.
			if (DataViewServiceImpl.isGloballyActive() == false) {
				new de.norvovex.project.Process(depot).createRights(true);
			}
		}
	}

	
	public void afterUpdate(ActionEvent e, Document proc) throws Exception {
		Application app = proc.getApplication();

		// HOAI fees are recalculated only when the process has a project and the HOAI module is
		// present.
		if (J.notNull(proc.getValue("Project"))) {
			if (app.hasModule(HOAIModule.MODULE_NAME)) {
				Document project = proc.followLink("Project", false);
				FeeCalculation.hoaiCalculations(project);
			}
		}
	}
	
	
	public void beforeDelete(ActionEvent e, Document proc) throws Exception {

		// Pruefe, ob bereits Muehewerte angegeben sind:
		if (Job.hasTrackedTimeProcess(proc) == true) {
			throw new ApplicationException(new LocalizedString("Error",
					"There have already been job times entered for this process, it must not be deleted"));
		}
	}
	

	public void beforeInsert(ActionEvent e, Document proc) throws Exception {
		Application app = proc.getApplication();
		Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);

		// With the data-view service globally active, a missing job is added before insert;
		// otherwise only rights are created.
		if (DataViewServiceImpl.isGloballyActive() == true) {
			if (proc.collectionValue("Jobs").size() == 0) {

				Document employee = projectile.getUser();

				Document job = proc.createNew("Jobs");

				// je nach Modus wird geprueft, ob es genau einen abstrakten Mitarbeiter mit der Qualifikation
				// des Vorgangs gibt. Falls ja, wird diesem der Job zugewiesen.
				int mode = projectile.getProjectileDefault().getPresetOccupationEmployeeMode();
				if (mode != 0) {

					boolean findAbstract = false;
					if (mode == 1) {
						findAbstract = true;
					} else if (mode == 2) {
						if (job.getValue("Employee").isNull() == true) {
							findAbstract = true;
						}
					} else if (mode == 3) {
						if (employee != null && Employees.isAbstract(employee.stringValue("Status"))) {
							findAbstract = true;
						}
					}

					// The query runs for every non-zero mode, even when findAbstract ends up
					// false.
					Query query = app.getQueryManager().getQuery(app.getClientId(), "AbstractEmployees");
					query.add(Query.exp("Skills", "CONTAINS", proc.getValue("Occupation")));
					CollectionDocument abstractEmployeeWithSkill = app.perform(query);
					if (findAbstract) {
						// Nur bei genau einem abstrakten Mitarbeiter mit der Qualifikation wird dieser eingetragen.
						if (abstractEmployeeWithSkill.getDocumentCount() == 1) {
							employee =
									abstractEmployeeWithSkill.get(0);
						}
					}
				}

				// If there is no user and no single match, employee is null here.
				job.setValue("Employee", new DocumentLink(employee));
				job.setValue("Project", proc.getValue("Project"));
				// The new job starts with an estimated time of 0.
				job.setValue("EstimatedTime", 0);

				proc.collectionValue("Jobs").add(Value.create(new DocumentLink(job)));
			}
		} else {
			new de.norvovex.project.Process(proc).createRights(true);
		}
	}
	

	/**
	 * Hat ein neu eingefuegter Vorgang noch keine Jobs, wird ein leerer Job angelegt,
	 * sofern die automatische Job-Erzeugung nicht abgeschaltet ist.
	 */
	public void afterInsert(ActionEvent e, Document proc) throws Exception {
		Application app = proc.getApplication();

		if (DataViewServiceImpl.isGloballyActive() == false) {
			// Jobs des aktuellen Vorgangs
			ValueList vlJobsFromProc = proc.collectionValue("Jobs");

			// noch keinen Job? dann anlegen !
			if (vlJobsFromProc.isEmpty() && ArchiveManager.isRestoring(proc) == false) {
				boolean createJob = true;

				Value autoJobCreation = proc.getProperty("AutoJobCreation");
				// Auto job creation is on unless the property exists and is false.
				if (autoJobCreation != null && autoJobCreation.booleanValue() == false) createJob = false;

				if (createJob) {
					// neuen (leeren) Job anlegen (gleich in der DocArrayListe)!
					Document newJobDoc = proc.createNew("Jobs");
					BSM.saveQuietly(newJobDoc, true);
				}
			}
		}
		
		if (app.hasGui() == true) {
			View view = app.getCurrentView();
			if (view != null) {
				// Reference comparison: only the view showing this exact document instance is
				// reloaded and redrawn.
				if (view.getDocument() == proc) {
					proc.reload();
					view.redisplay();
				}
			}
		}
	}
	

	/**
	 * Beginn und Ende der Planung des Vorgangs werden aus denen des Projektes gesetzt.
	 */
	public void onChange_Project(ActionEvent e, Document proc) throws Exception {
		if (proc.getValue("Project").isNull() == false) {
			Document project = proc.followLink("Project", false);
			proc.setValue("BeginDatePlanning", project.getValue("ProjectBeginDatePlanning"));
			proc.setValue("EndDatePlanning", project.getValue("ProjectEndDatePlanning"));
			proc.setValue("External", project.getValue("External"));
		}
	}


	public void onChange_External(ActionEvent event, Document doc) throws Exception {
		Value adjustAssessableTime = doc.getProperty("AdjustAssessableTime");
		// Runs only when the AdjustAssessableTime property is set and true.
		if (adjustAssessableTime != null && !adjustAssessableTime.isNull() && adjustAssessableTime.booleanValue() == true) {
			Application app = doc.getApplication();
			// The document link is put in application data for AdjustUtils during the adjustment
			// and removed afterwards; if adjustDocumentTimes throws, the removal is skipped.
			app.putData(AdjustUtils.ADJUST_ASSESSABLE_TIME_DOC, new Value(doc.createDocumentLink()));
			String msg = AdjustUtils.adjustDocumentTimes(doc, false);
			if (msg != null) {
				ViewManager vm = app.getViewManager();
				View view = vm.getViewForDocument(doc.createDocumentLink());
				if (view != null) {
					// A warning is shown only when adjustment returns a message and the document
					// has an open view.
					view.showDialog(new ViewDialog((byte) 1, app.getCaption("Warning", msg), null));
				}
			}
			app.removeData(AdjustUtils.ADJUST_ASSESSABLE_TIME_DOC);
		}
	}
}
