package de.norvovex.projectPlanning;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.MultiCache;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.entity.entities.Jobs;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Occupation;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.config.EntityUtils;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MainView extends SimpleBorderView implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener, GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions {
	private DocumentEntityFactory entityFactory;
	private Map<String, Entity> entitiesByRowKey = new HashMap<>();
	private Project topProject;
	// Alle Projekte und deren Jobs in einer flachen Liste
	private List<Entity> flatList;
	private Projectile 	projectile;
	// Wollen wir alle Mitarbeiter oder nur die Projekt-Mitarbeiter
	// sehen?
	private boolean showTeamOnly = false;
	// Wollen wir nur Mitarbeiter einer bestimmten Gruppe (Units) sehen?
	private boolean showUnitFilter = false;
    private boolean workLoadAccordingToSkillLevel = true;
	// Zum Abspeichern von Error-Logs
	private MemoryLog currentLog;
	// Merkt sich, welche Daten geändert wurden und speichert sie irgendwann in
	// der Datenbank
	private Set<Entity> changedEntities = new HashSet<>();
	private Map<String, String> suitableEmployees = new HashMap<>();
	private Set<Job> jobsForWorkLoad = new HashSet<>();
	// Die Auslastung je Job und Mitarbeiter
	private MultiCache workLoadsByJobAndEmployee = new MultiCache();
	private DocumentTemplate unitTemplate;
	// Flag dass signalisiert, dass Kalkulation schonmal durchgelaufen ist
	private boolean wasCalculated = false;
	private boolean calculateLoad = false;
	private boolean showLoadLegend = false;
	private Map<SimpleCompoundKey, WorkLoadInfo> workloadCache = new HashMap<SimpleCompoundKey, WorkLoadInfo>();
	private boolean applyEmployeeRestrictions;
	private byte viewMode;


	/**
	 * Berechnet Mitarbeiterauslastungen
	 */
	private void calculateWorkloads() throws DataNotFoundException, AccessException {
		// Both result maps are emptied first, so only jobs still in jobsForWorkLoad keep workloads
		// after the run.
		suitableEmployees.clear();
		workLoadsByJobAndEmployee.clear();
		ComputationCache computationCache = ComputationCache.getInstance( application );
		for (Job job : jobsForWorkLoad) {
			Occupation occupation = job.getOccupation();
			Set plannableEmployeeStates = projectile.getPlannableEmployeeStates();
			Set<Employee> employees = new HashSet<>();

            Document jobDoc = job.getDocument();

			// Candidates come from the skill level only when it is enabled and the job has that
			// field. If the link is null or cannot be followed, no candidates are added for the
			// job apart from its assigned employee.
			if (this.workLoadAccordingToSkillLevel && jobDoc.hasValue("SkillLevel") ) {
                Document skillLevel = null;
                if (jobDoc.hasValue("SkillLevel")
					&& !jobDoc.getValue("SkillLevel").isNull()) {
					try {
						skillLevel = jobDoc.followLink("SkillLevel", false);
					} catch (Exception ex) {
						application.log(ex);
					}
				}
                if (skillLevel != null) {
				    Query query = Query.create("Employee");
				    query.add(Query.exp("SkillLevels","contains",new Value(skillLevel)));
				    CollectionDocument emps = application.performQuery(query);
				    for (int e = 0; e < emps.getDocumentCount(); e++) {
				    	Document employee = emps.getDocument(e);
				    	Employee empEntity = new EmployeeDocument(employee);
				    	employees.add(empEntity);
				    }
			    }

			}else {

			employees = occupation.getSuitableEmployees(plannableEmployeeStates, job.getBeginDatePlanning());
			}

			// The job's own employee is always evaluated, even if the skill or occupation search
			// did not return them.
			employees.add(job.getEmployee());
			// wenn Einheit ausgewählt, foreach Mitarbeiter der Einheit summieren
			// wenn nicht, nur diesen Mitarbeiter verwenden
			for (Employee employee : employees) {
				Document employeeDoc = ((EmployeeDocument)employee).getDocument();
				WorkLoadInfo workLoad = new WorkLoadInfo();
				// An abstract employee who represents a unit gets the summed workload of all
				// members of those units. Members who cannot be loaded are skipped, and the result
				// stays an empty WorkLoadInfo when no unit matches.
				if (employeeDoc != null && Employees.isAbstract(employeeDoc.stringValue("Status"))
						&& unitTemplate.hasValue("RepresentingEmployee")) {
					Query query = new Query();
					// Access control is off so that units and members outside the user's rights
					// still count toward the load.
					query.setAccessControl(false);
					query.setDocumentType("Unit");
					query.add(Query.exp("RepresentingEmployee", "=", new Value(employeeDoc.createDocumentLink())));
					ValueListImpl unitEmployees = new ValueListImpl(application);
					CollectionDocument units = application.performQuery(query);
					for (int u = 0; u < units.getDocumentCount(); u++) {
						unitEmployees.add(units.getDocument(u).collectionValue("UnitMembers"), false, (byte) 1);
					}
					int count = unitEmployees.size();
					for (int e = 0; e < count; e++) {
						DocumentLink link2 = unitEmployees.get(e).documentLinkValue();
						link2.setAccessControl(false);
						Document member = application.getDocument(link2);
						if (member != null) {
							EmployeeSnapshot employeeSnapshot = new EmployeeSnapshotImpl(member);
							WorkLoadInfo currentWorkLoad = employeeSnapshot.calculateWorkLoad(projectile,
									job.getBeginDatePlanning(), job.getEndDatePlanning(), computationCache);
							workLoad.add(currentWorkLoad);
						}
					}
				} else {
					EmployeeSnapshot employeeSnapshot = new EmployeeSnapshotImpl(employeeDoc);
					workLoad = employeeSnapshot.calculateWorkLoad(projectile,
							job.getBeginDatePlanning(), job.getEndDatePlanning(), computationCache);
				}

				workLoadsByJobAndEmployee.put(job, employee, workLoad);
			}
		}
		// The display is rebuilt with the same computation cache used for the workloads.
		installAll( computationCache );
	}

	public void toggleProjectTeamOnly(ActionEvent actionEvent, View view) {
		// Each toggle rebuilds the display at once with the shared computation cache.
		showTeamOnly = !showTeamOnly;
        ComputationCache computationCache = ComputationCache.getInstance( application );
		installAll( computationCache );
	}

	public void toggleUnitFilter(ActionEvent actionEvent, View view) {
		showUnitFilter = !showUnitFilter;
        ComputationCache computationCache = ComputationCache.getInstance( application );
		installAll( computationCache );
	}

	public void setAllFixed(ActionEvent actionEvent, View view) throws BsmException {
		setAllFixed(true);
	}

	public void unsetAllFixed(ActionEvent actionEvent, View view) throws BsmException {
		setAllFixed(false);
	}

	/**
	 * Setzt das "Fixed" Flag aller Einträge
	 */
	public void setAllFixed(boolean set) throws BsmException {
		// The loop assumes row keys are numbered contiguously from 0 up to the number of entries.
		Value value = new Value(set);
		String field = "Fixed";
		for (int row = 0; row < entitiesByRowKey.size(); row++) {
			String rowKey = createRowKey(row);
			Entity entity = getEntityForRowKey(rowKey);
			// Wenn Entity ein Job ist, dann muss auch der Prozess fixiert bzw. defixiert werden
			if (entity.getEntityType() == EntityType.JOB && ((Job)entity).getProcess().getJobs().size() > 1) {
				Entity processEntity = ((Job)entity).getProcess();
				Value oldValue = EntityUtils.getValue(processEntity, field, null);
				// Only real changes are recorded, so entities already carrying the value are not
				// saved again.
				if (!oldValue.equals(value)) {
					EntityUtils.setValue(entityFactory, processEntity, field, value, null, false);
					changedEntities.add(processEntity);
				}
			}
			Value oldValue = EntityUtils.getValue(entity, field, null);
			if (!oldValue.equals(value)) {
				EntityUtils.setValue(entityFactory, entity, field, value, null, false);
				changedEntities.add(entity);
			}
		}

		// A null cache is passed here, unlike the toggles, which fetch the shared computation
		// cache.
		installAll(null);
	}

	/**
	 * Setzt für die ausgewählten Occupations den ersten abstrakten
	 * Mitarbeiter mit passendem Skill
	 */
	public void confirmOccupation(ActionEvent actionEvent, View view, String mode) throws BsmException {
		Document dialog = getDocument();
		for (int i = 0; i < dialog.size(); i++) {
			String fieldName = dialog.getField(i).getName();
			if (fieldName.endsWith("Occupation")) {
				// Field names have the form prefix_row_Occupation; for "Job_3_Occupation" the
				// prefix is "Job_", the row is 3 and the target field is "Job_3_Employee".
				String prefix = fieldName.substring(0, fieldName.indexOf("_") + 1);
				String rowString = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.lastIndexOf("_"));
				int row = new Value(rowString).intValue();
				if (!document.getValue(fieldName).isNull()) {
					DocumentLink occupationLink = document.documentLinkValue(fieldName);
					occupationLink.setAccessControl(false);
					Document occupation = application.getDocument(occupationLink);
					if (occupation != null) {
						Query query = new Query();
						query.setDocumentType("Employee");
						query.add(Query.exp("Status", "~*", new Value("Abstract") ));
						query.add(Query.exp("Skills", "contains", new Value(occupationLink)));
						// Sorting by name makes the choice stable: the alphabetically first
						// abstract employee with the skill is used.
						query.sort("Name", true);
						CollectionDocument result = application.performQuery(query);
						if (result.getDocumentCount() > 0) {
							Document employee = result.getDocument(0);
							String fieldNameEmp = prefix + row + "_Employee";
							if (document.hasValue(fieldNameEmp)) {
								// immer platzieren
								if( mode == null || mode.equals("1") ) {
									document.setValue(fieldNameEmp, employee.createDocumentLink());
								}	else if( mode.equals("2") ) {
									// nur wenn nix drin ist
									if( document.getValue(fieldNameEmp).isNull() ) {
										document.setValue(fieldNameEmp, employee.createDocumentLink());
									}
								} else if( mode.equals("3") ) {
									// nur wenn nix drin ist
									// oder Mitarbeiter noch abstrakt ist
									Document currentEmployee = application.getDocument(document.getValue(fieldNameEmp).documentLinkValue());
									if( document.getValue(fieldNameEmp).isNull() ||
									Employees.isAbstract(currentEmployee.stringValue("Status")) ) {

										document.setValue(fieldNameEmp, employee.createDocumentLink());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Setzt für ausgewählte abstrakte Mitarbeiter die Occupation und
	 * die Standard-Jobbeschreibung
	 */
	public void confirmEmployee(ActionEvent actionEvent, View view) throws BsmException {
		Document dialog = getDocument();
		for (int i = 0; i < dialog.size(); i++) {
			String fieldName = dialog.getField(i).getName();
			if (fieldName.endsWith("Employee")) {
				String prefix = fieldName.substring(0, fieldName.indexOf("_") + 1);
				String rowString = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.lastIndexOf("_"));
				int row = new Value(rowString).intValue();
				Value employeeLink = document.getValue(fieldName);
				if (!employeeLink.isNull()) {
					Document employee = application.load(employeeLink.documentLinkValue());
					// Only employees whose status is exactly "Abstract" get occupation and
					// description filled in.
					if (employee != null && !employee.getValue("Status").isNull() && employee.stringValue("Status").equals("Abstract")) {
						// Occupation
						ValueList skills = employee.collectionValue("Skills");
						if (skills.size() > 0) {
							String fieldNameOccupation = prefix + row + "_Occupation";
							if (document.hasValue(fieldNameOccupation)) {
								// The first skill of the employee becomes the occupation; an
								// employee without skills leaves the field untouched.
								document.setValue(fieldNameOccupation, skills.get(0));
							}
						}
						// Description
						String fieldNameProject = prefix + row + "_Project";
						if (dialog.has(fieldNameProject)) {
							Value projectLink = dialog.get(fieldNameProject);
							Document projectDocument = null;
							if (!projectLink.isNull()) {
								try {
									projectDocument = application.load(projectLink.documentLinkValue());
								} catch (DataNotFoundException ex) {
									// ignore
								}
							}
							// If the row has no project, or it cannot be loaded, the description
							// is built from the top project.
							if (projectDocument == null) {
								DocumentLink topProjectLink = new DocumentLink("Default", "Project", new Value(
										topProject.getId()));
								try {
									projectDocument = application.load(topProjectLink);
								} catch (DataNotFoundException ex) {
									// ignore
								}
							}
							String description = Jobs.createDefaultJobDescription(projectDocument, employee);
							if (!StringUtils.isEmpty(description)) {
								String fieldNameDescription = prefix + row + "_Description";
								if (dialog.has(fieldNameDescription)) {
									dialog.setValue(fieldNameDescription, description);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Überträgt die kalkulierte Zeit auf die Jobs und fragt die
	 * anschliessend geänderten Werte neu ab
	 */
	public void confirmCalculatedTime(ActionEvent actionEvent, View view) throws BsmException {
		// The log is created lazily and reused across calls.
		if (currentLog == null) {
            currentLog = new MemoryLog(application);
		}
		Document dialog = getDocument();
		// Calculated times are written and saved to the jobs before the reload, so the reloaded
		// view already shows the new estimates.
		EntityList<Job> jobs = topProject.findAllJobs();
		for (Job job : jobs) {
			Document jobDocument = job.getDocument();
			if (jobDocument.hasValue("CalculatedTime") && !jobDocument.getValue("CalculatedTime").isNull()) {
				job.setEstimatedTime(jobDocument.doubleValue("CalculatedTime"));
				checkEntityValidity(job);
				jobDocument.save(false, true);
			}
		}
		reload(actionEvent, view);
		// After the reload the dialog's calculated times are copied into the estimated-time fields
		// of job and process rows, and then saved.
		for (int i = 0; i < dialog.size(); i++) {
			String fieldName = dialog.getField(i).getName();
			if (fieldName.endsWith("CalculatedTime")) {
				String prefix = fieldName.substring(0, fieldName.indexOf("_") + 1);
				String rowString = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.lastIndexOf("_"));
				int row = new Value(rowString).intValue();
				String rowKey = createRowKey(row);
				Entity entity = getEntityForRowKey(rowKey);
				if (entity != null
						&& (entity.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS)) {
					Value calcTime = dialog.getValue(fieldName);
					if (!calcTime.isNull()) {
						String planField = prefix + rowString + "_" + "EstimatedTime";
						if (dialog.hasValue(planField)) {
							dialog.setValue(planField, calcTime);
						}
					}
				}
			}
		}
		save();
	}

	public void setApplyEmployeeRestrictions(boolean applyEmployeeRestrictions) {
		this.applyEmployeeRestrictions = applyEmployeeRestrictions;
		// The flag is kept both in the field and in the document so that it is persisted with the
		// view.
		document.setValue("ApplyEmployeeRestrictions", applyEmployeeRestrictions);
	}

	public boolean getApplyEmployeeRestrictions() {
		return applyEmployeeRestrictions;
	}

	@Override
	public boolean isRelevant(Entity entity) {
		return isTreeVisible(entity);
	}

	private boolean isOutsideLink(List visibleEntities, Entity entity) {
		if (visibleEntities.contains(entity)) {
			return false;
		}
		// Bei Prozessen überprüfen wir einfach den ersten Job
		if (entity.getEntityType() == EntityType.PROCESS) {
			// A process counts as visible if its first job is; this assumes the process has at
			// least one job.
			return isOutsideLink(visibleEntities, ((de.norvovex.pmkernel.Process)entity).getJobs().getEntity(0));
		}
		return true;
	}

	class SortableHashMap extends TreeMap<Integer, Map<String, Value>> {

		private static final long serialVersionUID = 1L;
		List<Integer> removeQueue = new ArrayList<>();

		public void addRemoveQueue(Integer key) {
			removeQueue.add(key);
		}

		public void clearRemoveQueue() {
			removeQueue.clear();
		}

		/**
		 * Nummeriert die Schlüssel fortlaufend neu und lässt dabei die
		 * Einträge der Remove-Queue weg
		 */
		public void reorderKeys() {

			if (size() == 0) {
				return;
			}

			// The copy is taken before clear() so the entries survive. Being a TreeMap, it is
			// iterated in ascending key order, so the relative order is kept. For keys 0,1,2,3
			// with 1 queued for removal, the result is 0,1,2, holding the former 0,2,3.
			Map<Integer, Map<String, Value>> m = new TreeMap<Integer, Map<String, Value>>(
					this);

			clear();
			int continousIndex = 0;
			Iterator i = m.keySet().iterator();
			while (i.hasNext()) {
				Object key = i.next();
				// The remove queue is not cleared here; callers reset it with clearRemoveQueue().
				if (!removeQueue.contains(key)) {
					this.put(new Integer(continousIndex++), m.get(key));
				}
			}
		}
	}

	/**
	 * Zeigt an, in welchem Modus das Fenster dargestellt werden soll
	 */
	private byte getViewMode() {
		return viewMode;
	}

	private void setViewMode(byte viewMode) {
		this.viewMode = viewMode;
		// Speichern im doc
		if (this.document.hasValue("ProjectPlanningViewMode")) {
			this.document.setValue("ProjectPlanningViewMode", viewMode);
		}
	}

	private boolean isJobProcessMilestoneOrProject(Entity entity) {
		return entity.getEntityType() == EntityType.PROCESS
				|| entity.getEntityType() == EntityType.JOB
				|| entity.getEntityType() == EntityType.MILESTONE
				|| entity.getEntityType() == EntityType.PROJECT;
	}

	/**
	 * Prüft, ob die Entity eine neue Gruppe beginnt: Prozesse, Meilensteine,
	 * Projekte, der erste Eintrag und Jobs eines anderen Prozesses als der Vorgänger
	 */
	private boolean isFirstOfGroup(Entity entity, Entity lastEntity) {
		// Jobs start a group when they are the first entry, when the previous entry is not a job,
		// or when their process differs from the previous job's process. The cast to Job is
		// reached only when the entity is not a process, milestone or project and the previous
		// entry is a job.
		return entity.getEntityType() == EntityType.PROCESS
				|| entity.getEntityType() == EntityType.MILESTONE
				|| entity.getEntityType() == EntityType.PROJECT
				|| lastEntity == null
				|| lastEntity != null
				&& (lastEntity.getEntityType() != EntityType.JOB || !((Job)entity)
						.getProcess().equals(
						((Job)lastEntity).getProcess()));
	}

	public void setWasCalculated(boolean wasCalculated) {
		this.wasCalculated = wasCalculated;
	}

	public void calculateLoad(ActionEvent actionEvent, View view) {
		// Load calculation is switched on only for the duration of this installAll call. The
		// legend stays visible afterwards, and the cleared cache forces fresh workload values.
		this.calculateLoad = true;
		showLoadLegend = true;
		workloadCache.clear();
		installAll( null );
		this.calculateLoad = false;
	}

	protected Project getTopProject() {
		return this.topProject;
	}

	protected Set<Entity> getChangedEntities() {
		return changedEntities;
	}

	protected List<Entity> getFlatList() {
		return this.flatList;
	}
}
