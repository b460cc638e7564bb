package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.background.BackgroundUtils;
import com.infodesire.v20.background.Execution;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.report.simple.SimpleReport;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.SimpleCompoundComparable;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.MilestoneDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.CalculateTask;
import de.norvovex.projectPlanning.CalculationProtocol;
import de.norvovex.projectPlanning.ConfigurationUtils;
import de.norvovex.projectPlanning.PlanViewConfiguration;
import de.norvovex.projectile.Projectile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Gui5ProjectPlanning extends TreeView {

	private enum MenuOption {

		ShowWorkload("menu", "workload"),
		ShowAbstractEmployees("menu", "loadAbstract"),
		ShowSuitableEmployees("menu", "suitableemployees"),
		ExpandAll("menu", "expandAll"),
		MovePlanning("menu", "movePlanning"),
		ShowProtocol("menu", "showProtocol");

		String category;
		String name;

		MenuOption(String category, String name) {
			this.category = category;
			this.name = name;
		}

		public String getOption() {
			return category + "." + name;
		}

		public static boolean isEmployeeOption(String option) {
			return option != null && (option.equals(ShowAbstractEmployees.getOption()) || option.equals(ShowSuitableEmployees.getOption()) || option.equals(ShowWorkload.getOption()));
		}

	}

	private Map<Gui5Ref, Map<Gui5Ref, Timing>> timings = new HashMap<Gui5Ref, Map<Gui5Ref, Timing>>();
	private Map<Gui5Ref, Map<Gui5Ref, Timing>> removedTimings = new HashMap<Gui5Ref, Map<Gui5Ref, Timing>>();

	private Projectile projectile;

	private Document oldConfig;
	private Config config;
	private Undo undo;

	private byte saveMode = 0;

	/**
	 * Splits the effort of a single job held by an abstract employee into new jobs for the
	 * concrete employees assigned to it, either evenly or by their free capacity in the job's
	 * period.
	 */
	private void createNumberOfJobs(ValueList selection) {

		String MODE_EVEN = "evenlySpread";
		String MODE_FREE = "freeCapacity";

		List<Gui5EnabledView> created = new ArrayList<>();
		Set<Gui5EnabledView> changed = new HashSet<>();
		
		for (Value value : selection) {
			
			Gui5Ref ref = new Gui5Ref(value.stringValue());

			if (isReadOnlyNode(ref)) {
				continue;
			}

			Gui5EnabledView parentView = getView(ref);
			Document doc = parentView.getDocument();

			String type = doc.getType();
			Integer childCount = getChildCount(ref);

			// Only a process with exactly one job qualifies; processes with several jobs get a
			// warning, and everything else is skipped silently.
			if (!type.equals("Process") || childCount != 1) {
				if (type.equals("Process") && childCount > 1) {
					showDialog(new ViewDialog((byte) 2, application.getCaption("ProjectPlanning", "Action may only be on single job containing an abstract employee"), null));
				}
				continue;
			}

			Gui5EnabledView view = getView(ref);

			Entity process = ((Entry) view).getEntity();
			EntityList<Job> jobs = ((de.norvovex.pmkernel.Process) process).getJobs();

			try {

				Job job = jobs.get(0);
				Employee abstractEmployee = job.getEmployee();

				// Distribution starts only from a job whose employee has abstract status; the new
				// jobs go to the employees assigned to that abstract employee.
				if (Employees.isAbstract(abstractEmployee.getStatus())) {

					DocumentLink absLink = new DocumentLink("Default", "Employee",
							new Value(abstractEmployee.getId())
					);

					double estimatedTime = job.getEstimatedTime();

					if (estimatedTime > 0) {
						int numberOfJobs = doc.intValue("NumberEmployeesProcess");

						if (numberOfJobs > 0) {
							// Without a stored capacity mode, effort is distributed by free
							// capacity.
							String mode = MODE_FREE;

							if (!doc.getValue("ProcessCapacityMode").isNull()) {
								mode = doc.stringValue("ProcessCapacityMode");
							}

							Query query = Query.create(false, "TeamAssignment");

							query.add("AbstractEmployee", "=", new Value(absLink));
							// Assignments whose employee equals this byte value are left out of
							// the candidates.
							query.add("Employee", "!=", new Value((byte) 8));

							CollectionDocument assignments = application.performQuery(query);

							ValueList assigned = new ValueList(application);
							ComputationCache computationCache = ComputationCache.getInstance(application);
							Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

							SortedMap<SimpleCompoundComparable, Value> loadSortMap = new TreeMap<>();
							HashMap<Value, Double> loadMap = new HashMap<>();

							for (int index = 0; index < assignments.getDocumentCount(); index++) {
								Document assDoc = assignments.getDocument(index);
								Value valueEmp = assDoc.getValue("Employee");

								EmployeeSnapshot employeeSnapshot = new EmployeeSnapshotImpl(assDoc.followLink("Employee", false));
								WorkLoadInfo info = employeeSnapshot.calculateWorkLoad(projectile, job.getBeginDatePlanning(), job.getEndDatePlanning(), computationCache);

								double load = info.getLoad();
								SimpleCompoundComparable scc = new SimpleCompoundComparable(load, valueEmp);

								loadSortMap.put(scc, valueEmp);
							}

							// The tree map orders employees by ascending workload, with the
							// employee value as tie-breaker, so the least loaded employees get the
							// first new jobs.
							for (SimpleCompoundComparable scc : loadSortMap.keySet()) {
								Double load = (Double) scc.get(0);
								Value emp = (Value) scc.get(1);

								assigned.add(emp, (byte) 1);
								loadMap.put(emp, load);
							}

							// Restrict number of jobs to number of employees
							if (assigned.size() < numberOfJobs) {
								// Each new job goes to a different assigned employee, so there can
								// be no more new jobs than employees.
								numberOfJobs = assigned.size();
							}

							boolean newJobsCreated = false;
							double undistributedRest = estimatedTime;

							// In free-capacity mode an employee with no free capacity gets a part
							// of zero, and that index is skipped rather than replaced, so fewer
							// jobs than requested may be created.
							for (int newJobIndex = 0; newJobIndex < numberOfJobs; newJobIndex++) {

								// Once all effort is distributed, the remaining indices create
								// nothing.
								if (undistributedRest > 0) {

									double distributedPart = 0;
									Value employee = assigned.get(newJobIndex);

									if (mode.equals(MODE_EVEN)) {
										// calculate evenly distributed effort
										distributedPart = estimatedTime / numberOfJobs;
									} else if (mode.equals(MODE_FREE)) {
										// calculate distributed effort on free capacity
										double workload = loadMap.get(employee);
										Document empDoc = null;

										try {
											DocumentLink empLink = employee.documentLinkValue();
											empLink.setAccessControl(false);

											empDoc = application.getDocument(empLink);
										} catch (Exception ex) {
											application.log(ex);
										}

										if (empDoc != null) {
											Employee empEntity = new EmployeeDocument(empDoc);
											DateList<Double> plannedTimes = empEntity.findPlannedWorkingTimes(projectile, job.getBeginDatePlanning(), job.getEndDatePlanning(), computationCache, Employee.FindContract.ONLY_SUITABLE);
											double plannedTime = CollectionUtils.sumDouble(plannedTimes.values());

											// Free capacity is the planned working time in the
											// job's period scaled by the unused share of the
											// workload, e.g. 40 planned hours at a load of 0.75
											// leave 10 free hours.
											double freePlannedTime = plannedTime * (1D - workload);
											freePlannedTime = Value.round(freePlannedTime, 4);

											if (freePlannedTime > 0) {

												// A part never exceeds what is still undistributed,
												// so the parts created here never add up to more
												// than the job's estimated time.
												if (undistributedRest < freePlannedTime) {
													distributedPart = undistributedRest;
												} else {
													distributedPart = freePlannedTime;
												}
											}
										}

									}

									// round to four decimal places
									distributedPart = Value.round(distributedPart, 4);
									
									// only distribute greater than 3 minutes
									if (distributedPart > 0.05) {
										
										Gui5EnabledView childView = addEntry(parentView, "Jobs", "Job");
										created.add(childView);
										changed.add(parentView);

										Document newJob = childView.getDocument();

										newJob.setValue("Project", doc.getValue("Project"));
										newJob.setValue("Occupation", doc.getValue("Occupation"));
										newJob.setValue("Description", doc.getValue("Description"));
										newJob.setValue("ProcessId", doc.getValue("ProcessId"));
										newJob.setValue("NumberEmployeesProcess", doc.getValue("NumberEmployeesProcess"));
										newJob.setValue("ProcessCapacityMode", doc.getValue("ProcessCapacityMode"));
										newJob.setValue("EstimatedTime", distributedPart);
										newJob.setValue("Employee", employee);

										try {
											newJob.save(true, false);
											newJobsCreated = true;
											
											// The rest is reduced only after a successful save; if
											// saving fails, that effort stays with the original
											// job.
											undistributedRest = undistributedRest - distributedPart;
										} catch (Exception ex) {
											application.log(ex);
										}
									}
								}
							}

							if (newJobsCreated) {

								try {
									// keep only the undistributed effort in the original job
									job.setEstimatedTime(undistributedRest);
									job.save();

									doc.reload();

									if (undistributedRest > 0) {
										showDialog(new ViewDialog((byte) 1, application.getCaption("ProjectPlanning", "Not enough free capacity available to distribute all effort"), null));
									}
								} catch (Exception ex) {
									application.log(ex);
								}
							}
						} else {
							showDialog(new ViewDialog((byte) 2, application.getCaption("ProjectPlanning", "Number of new jobs must be set"), null));
						}
					} else {
						showDialog(new ViewDialog((byte) 2, application.getCaption("ProjectPlanning", "Estimated time has to be set"), null));
					}
				} else {
					showDialog(new ViewDialog((byte) 2, application.getCaption("ProjectPlanning", "Action may only be applied on abstract employees"), null));
				}
			} catch (Exception ex) {
				application.log(ex);
			}			
		}
		
		// Parents are reloaded once each after the whole selection is processed, and only then are
		// the created children loaded.
		for (Gui5EnabledView view : changed) {
			reload(view);
			afterChildAdd(view);
		}
		
		for (Gui5EnabledView view : created) {
			load(view.getDocument());
		}
		
	}

	/**
	 * Returns the entry of the first child under the root, which is taken to be the project.
	 */
	public Entry getProject() {
		ValueList topProjects = getChildList(getDocument(), "Root");

		return (Entry) getView(getRef(topProjects.get(0).documentLinkValue()));
	}

	/**
	 * Saves pending edits, then plans the project in the background, forward from its planning
	 * begin or backward from its planning end; it runs only while the save mode is zero.
	 */
	private void calculate(boolean forward, Reply reply) {

		if (saveMode == 0) {

			// While saving before the calculation, time conflicts change the end date instead of
			// opening a dialog; the dialog mode is restored right afterwards.
			checkTimeMode = CheckTimeMode.ChangeEnd;
			save();
			checkTimeMode = CheckTimeMode.ShowDialog;

			setMode((byte) 1);
			updateToolbar(reply);

			PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();
			CalculationProtocol protocol = new CalculationProtocol(new MemoryLog(application));

			if (projectile.getSettings().getShowCalculationProtocol() && isActive(MenuOption.ShowProtocol, false)) {
				protocol.setLogReport(new SimpleReport("ProjectPlanningProtocol", application));
			}

			boolean applyEmployeeRestrictions = ((ProjectPlanningStrategy) configuration).getApplyEmployeeRestrictions();
			boolean usePassiveEmployees = oldConfig != null && oldConfig.hasValue("UsePassiveEmployees");
			boolean addOnlyActiveJobs = oldConfig != null && oldConfig.hasValue("AddOnlyActiveJobs") && oldConfig.booleanValue("AddOnlyActiveJobs");
			boolean removeClosedJobs = oldConfig != null && oldConfig.hasValue("RemoveClosedJobs") && oldConfig.booleanValue("RemoveClosedJobs");

			Entry entry = getProject();
			DocumentEntityFactory entityFactory = new DocumentEntityFactory(application.getDefaultDatastore());

			Project project = (Project) entityFactory.find(new EntityAddress(EntityType.PROJECT, entry.getEntity().getId()));

			Date startPoint = forward ? project.getProjectBeginDatePlanning() : project.getProjectEndDatePlanning();

			CalculateTask task = new CalculateTask(
					application.getClientId(),
					application.getUserId(),
					project, 
					configuration, 
					null,
					applyEmployeeRestrictions,
					usePassiveEmployees,
					addOnlyActiveJobs,
					removeClosedJobs,
					startPoint,
					forward,
					getWorkingDayHours(), 
					protocol,
					(byte) 2,
					project.getCaption(false)
			);

			Execution execution = new Execution();

			try {
				BackgroundUtils.performTask((Gui5Application) application, task, execution);
			} catch (Exception ex) {
				application.log(ex);
			}
		}

	}

	/**
	 * Copies the calculated times of a project, its milestones, jobs and subprojects onto the
	 * matching tree entries and entities, with undo suspended so that these changes are not
	 * recorded.
	 */
	public void updateProject(Project project) {
		undo.suspend();

		Entry entry = (Entry) getView(getRef(((ProjectDocument) project).getDocument().createDocumentLink()));

		entry.setFieldValue("start", new Value(project.getStartTimepoint().getDay()));
		entry.setFieldValue("end", new Value(project.getEndTimepoint().getDay()));

		Project projectEntity = ((Project) entry.getEntity());

		projectEntity.setStartTimepoint(project.getStartTimepoint());
		projectEntity.setEndTimepoint(project.getEndTimepoint());

		for (Milestone milestone : project.getMilestones()) {

			entry = (Entry) getView(getRef(((MilestoneDocument) milestone).getDocument().createDocumentLink()));

			entry.setFieldValue("start", new Value(milestone.getTimepoint().getDay()));

			((Milestone) entry.getEntity()).setTimepoint(milestone.getTimepoint());

		}

		for (Job job : project.getJobs()) {
			entry = (Entry) getView(getRef(job.getDocument().createDocumentLink()));

			/* prevent automatic movement of timings after change by calculation */
			entry.setAutoMove(false);
			entry.setFieldValue("start", new Value(job.getBeginDatePlanning()));
			entry.setFieldValue("end", new Value(job.getEndDatePlanning()));
			entry.setAutoMove(true);

			Job jobEntity = ((Job) entry.getEntity());
			jobEntity.setStartTimepoint(job.getStartTimepoint());
			jobEntity.setEndTimepoint(job.getEndTimepoint());
			jobEntity.setProjectPlannings(job.getProjectPlannings());
			jobEntity.setJobPlannings(job.getJobPlannings());

			entry.updatePlanned(true, false);
		}

		for (Project subProject : project.getSubprojects()) {
			updateProject(subProject);
		}

		undo.resume();
	}

	/**
	 * Moves an entry to a new start. If the length is unchanged, the entry and its children are
	 * shifted as a whole; otherwise the end is set to start plus the length.
	 */
	private void move(Gui5Ref ref, Date start, int length) {
		Gui5EnabledView view = getView(ref);

		if ((view != null) && view.isFieldEnabled("start")) {

			DateTime date = new DateTime(start);
			DateTime oldStart = view.getFieldValue("start").dateTimeValue();

			if (view.isFieldEnabled("end")) {

				long oldLength = oldStart.daysUntil(view.getFieldValue("end").dateTimeValue());

				if (length == oldLength) {
					moveBy(ref, (int) oldStart.daysUntil(date));
				} else {
					date.add(Calendar.DAY_OF_YEAR, length);

					Value oldEnd = view.getFieldValue("end");

					view.setFieldValue("start", new Value(start));

					// The end is set explicitly only if changing the start did not already move
					// it, which avoids shifting it twice.
					if (oldEnd.equals(view.getFieldValue("end"))) {
						((Entry) view).setAutoMove(false);
						view.setFieldValue("end", new Value(date));
						((Entry) view).setAutoMove(true);
					}
				}
			} else {
				view.setFieldValue("start", new Value(start));
			}
		}
	}

	/**
	 * Shifts an entry and, recursively, its children by the given number of days; process entries
	 * only recompute their timespan from their children.
	 */
	private void moveBy(Gui5Ref ref, int offset) {
		Gui5EnabledView view = getView(ref);

		if ((view != null) && view.isFieldEnabled("start") && view.isFieldEnabled("end")) {

			for (StructureInfo info : getStructure(ref)) {
				moveBy(info.getRef(), offset);
			}

			if (!(view instanceof ProcessEntry)) {

				DateTime start = view.getFieldValue("start").dateTimeValue();
				DateTime end = view.getFieldValue("end").dateTimeValue();

				if (start != null) {
					start.add(Calendar.DAY_OF_YEAR, offset);
				}

				if (end != null) {
					end.add(Calendar.DAY_OF_YEAR, offset);
				}

				Value oldEnd = view.getFieldValue("end");

				view.setFieldValue("start", new Value(start));

				// As in move, the end is written only when setting the start left it unchanged.
				if (oldEnd.equals(view.getFieldValue("end"))) {
					((Entry) view).setAutoMove(false);
					view.setFieldValue("end", new Value(end));
					((Entry) view).setAutoMove(true);
				}
			}

			calculateTimespan(view);
		}

	}

	/**
	 * Move plannings with the entry times
	 * 
	 * @param entry
	 * @param field
	 * @param oldDate
	 * @param newDate
	 * 
	 * @return new date for planning
	 */
	private Value moveWithPlannings(Entry entry, String field, Value oldDate, Value newDate) {
		// Plannings follow the entry only outside an undo and when the move-planning option is
		// active, with the configured value as default; otherwise the result is null.
		if (!undo.isUndo() && isActive(MenuOption.MovePlanning, config.getMovePlanning())) {
			return entry.moveWithPlannings(field, oldDate, newDate);
		}
		return null;
	}

	private Double getWorkingDayHours() {
		return projectile.getStandardCalendar().getWorkingHoursDay();
	}

	class RemoveEvent extends Undo.Event {

		private Gui5EnabledView parentView;
		private Gui5EnabledView view;

		public RemoveEvent(Gui5EnabledView view, Gui5EnabledView parentView) {
			this.view = view;
			this.parentView = parentView;
		}

		@Override
		void undo() {
			Gui5ProjectPlanning.this.addEntry(parentView, view);
			Gui5ProjectPlanning.this.restoreEntry(view);
			Gui5ProjectPlanning.this.reload(parentView);
		}

		@Override
		void redo() {
			Gui5ProjectPlanning.this.removeEntry(view, parentView);
			Gui5ProjectPlanning.this.reload(parentView);
		}
		
		@Override
		String debug() {
			return "'" + view.getRef() + "' removed from '" + parentView.getRef() + "'";
		}

	}

	protected void afterRemove(Gui5EnabledView entry, Gui5EnabledView parent, boolean isMove) {
		// Moves are not recorded as removals, and their timings are kept.
		if (isMove) {
			return;
		}

		removeTimings(entry.getRef());
		undo.add(new RemoveEvent(entry, parent));
	}

	protected void entryRemoved(Gui5Ref ref) {
		removeTimings(ref);
	}

	/**
	 * Moves every timing that involves the reference, as key or as inner key, into the removed
	 * timings and drops outer entries that become empty.
	 */
	private void removeTimings(Gui5Ref ref) {
		Map<Gui5Ref, Timing> map = timings.remove(ref);

		if (map != null) {
			removedTimings.put(ref, map);
		}

		List<Gui5Ref> list = new ArrayList<>();

		for (Gui5Ref nextRef : timings.keySet()) {
			map = timings.get(nextRef);
			if (map != null) {
				Timing timing = map.remove(ref);

				if (timing != null) {
					Map<Gui5Ref, Timing> removedMap = removedTimings.get(nextRef);

					if (removedMap == null) {
						removedMap = new HashMap<Gui5Ref, Gui5ProjectPlanning.Timing>();
						removedTimings.put(nextRef, removedMap);
					}
					removedMap.put(ref, timing);
				}

				if (map.isEmpty()) {
					list.add(nextRef);
				}
			}
		}

		// Empty outer entries are collected first and removed afterwards, because removing them
		// during the key-set loop would break the iteration.
		for (Gui5Ref nextRef : list) {
			timings.remove(nextRef);
		}
	}

	/**
	 * Moves every timing whose own reference is in the selection into the removed timings, then
	 * rebuilds predecessors and timings.
	 */
	private void removeTimings(ValueList selection) {
		List<Gui5Ref> list = new ArrayList<>();

		for (Gui5Ref next : timings.keySet()) {
			Map<Gui5Ref, Timing> map = timings.get(next);

			for (Iterator<Gui5Ref> iterator = map.keySet().iterator(); iterator.hasNext();) {
				Gui5Ref prev = iterator.next();
				Timing timing = map.get(prev);

				if (selection.contains(new Value(timing.ref))) {
					Map<Gui5Ref, Timing> removedMap = removedTimings.get(next);

					if (removedMap == null) {
						removedMap = new HashMap<Gui5Ref, Gui5ProjectPlanning.Timing>();
						removedTimings.put(next, removedMap);
					}
					removedMap.put(prev, timing);
					iterator.remove();
				}

				// This check sits inside the inner loop, so the same key can be added to the list
				// more than once; removing it again is harmless.
				if (map.isEmpty()) {
					list.add(next);
				}
			}

		}

		for (Gui5Ref nextRef : list) {
			timings.remove(nextRef);
		}

		fetchPredecessors();
		fetchTimings();
	}

	private enum CheckTimeMode {
		ShowDialog, ChangeEnd, ChangeTime, Ignore
	}
	private CheckTimeMode checkTimeMode = CheckTimeMode.ShowDialog;
}
