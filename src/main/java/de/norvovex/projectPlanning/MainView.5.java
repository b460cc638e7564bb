package de.norvovex.projectPlanning;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.time.PersonDayTime;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.JobPlannings;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanning;
import de.norvovex.pmkernel.ProjectPlannings;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.JobNumberChecker;
import de.norvovex.project.MilestoneChecker;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.config.EntityUtils;
import de.norvovex.projectPlanning.config.ProcessBasedColumn;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainView extends SimpleBorderView implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener, GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions {

	private static boolean useFullOrHalfDays = false;
	private static boolean useFullOrHalfDaysDropDown = false;

	private DocumentEntityFactory entityFactory;
	private Map<Entity, DocumentValidity> validitiesByEntity = new HashMap<Entity, DocumentValidity>();
	private Project topProject;
	private List<Entity> flatList;
	private Projectile projectile;
	private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();
	private List<TimePeriod> timePlanningIntervals;
	private TimeInterval timePlanningIntervalsType;
	private MemoryLog currentLog;

	private Set<Entity> changedEntities = new HashSet<Entity>();

	private PlanningColumns planningColumns;

	private double workingHoursDay = 8;

	private boolean wasCalculated = false;

    /**
     * Reads the per-interval time cells of one row, named rowKey + index + "_Time", and writes
     * them to the process or job, marking it changed. Nothing is written unless at least one cell
     * has changed, and then every interval is rewritten. It always returns false.
     */
    private boolean updateModel_TimePlanning(String rowKey, Entity entity, ComputationCache computationCache) throws DatastoreException, ApplicationException {
        Document document = getDocument();
        boolean anyChanges = false;
        if (entity.getEntityType() == EntityType.PROCESS || entity.getEntityType() == EntityType.JOB) {
            //any changes ?
            for (int i = 0; i < timePlanningIntervals.size(); i++) {
                String fieldName = rowKey + i + "_Time";
                Value value = document.getValue(fieldName);
                if (value.hasChanged()) {
                    anyChanges = true;
                }
            }
        }
        if (anyChanges) {
            // Day-based entry applies only to daily intervals. In every other interval type, or
            // when useFullOrHalfDays is off, the cell value is passed on as hours unchanged.
            boolean modeDaily = timePlanningIntervalsType == TimeInterval.DAILY;
            if (entity.getEntityType() == EntityType.PROCESS) {
                for (int i = 0; i < timePlanningIntervals.size(); i++) {
                    TimePeriod interval = timePlanningIntervals.get(i);
                    String fieldName = rowKey + i + "_Time";
                    Value value = document.getValue(fieldName);
                    double time = value.doubleValue();
                    if (useFullOrHalfDays) {
                        if (modeDaily) {
                            if (useFullOrHalfDaysDropDown) {
                                // Drop-down mode: the cell already holds a day fraction (for
                                // example 0.5), so it is only scaled to hours; with an 8 hour day,
                                // 0.5 becomes 4.0.
                                time = time * workingHoursDay;
                            } else {
                                // Free entry: the typed day count is first rounded by
                                // roundFullHalf and then converted to hours with workingHoursDay.
                                time = workingHoursDay * roundFullHalf(time);
                            }
                        }
                    }
                    ((de.norvovex.pmkernel.Process) entity).setPlannedTime(projectile, new PersonDayTime(interval.getStart().getTime(), 0.0), new PersonDayTime(interval.getEnd().getTime(), 1.0), time, computationCache, getApplyEmployeeRestrictions());
                    changedEntities.add(entity);
                }
            } else if (entity.getEntityType() == EntityType.JOB) {
                for (int i = 0; i < timePlanningIntervals.size(); i++) {
                    TimePeriod interval = timePlanningIntervals.get(i);
                    String fieldName = rowKey + i + "_Time";
                    Value value = document.getValue(fieldName);
                    double time = value.doubleValue();
                    if (useFullOrHalfDays) {
                        if (modeDaily) {
                            if (useFullOrHalfDaysDropDown) {
                                time = time * workingHoursDay;
                            } else {
                                time = workingHoursDay * roundFullHalf(time);
                            }
                        }
                    }
                    ((Job) entity).setPlannedTime(projectile, new PersonDayTime(interval.getStart().getTime(), 0.0), new PersonDayTime(interval.getEnd().getTime(), 1.0), time, computationCache, getApplyEmployeeRestrictions());
                    changedEntities.add(entity);
                }
            }

        }

        return false;
    }

	public void save(ActionEvent actionEvent, View view) throws BsmException {
		save();
	}

	public void save() throws BsmException {

		// the duplicate number checks only run if there are more than 30 jobs or processes
		int processes = 0;
		int jobs = 0;
		int milestones = 0;

		for (Entity entity : flatList) {
			if (entity.getEntityType() == EntityType.PROCESS) {
				processes++;
			} else if (entity.getEntityType() == EntityType.JOB) {
				jobs++;
			} else if (entity.getEntityType() == EntityType.MILESTONE) {
				milestones++;
			}
		}
		JobNumberChecker.getInstance(application, (processes > 30 || jobs > 30));
		MilestoneChecker.getInstance(application, (milestones > 15));
		// Each save starts with a fresh log and clears the old validity results, so only messages
		// from this run are shown.
		currentLog = new MemoryLog(application);
		validitiesByEntity.clear();
		// The model is updated from the view before saving; either step can ask for a reload and
		// redisplay.
		boolean forceRedisplay = updateModel(false);

		Map<EntityAddress, Entity> unsavedEntities = new HashMap<EntityAddress, Entity>();

		forceRedisplay |= saveAll(unsavedEntities);

		confirmUserConfiguration(false, false);

		if (forceRedisplay) {
			reloadData(unsavedEntities);
		}
		// installAll runs on every save, redisplayed or not, and the log dialog appears only if
		// something was logged.
		installAll(null);
		if (currentLog.size() > 0) {
			showLog(currentLog, false);
		}
		// The time model is treated as calculated only until the next save. A later save will not
		// remove plannings again unless a new calculation sets this flag.
		wasCalculated = false;

	}

	/**
	 * Saves one entity when its validity level is below 2 or no validity was returned. After a
	 * calculation, existing plannings of open, non-fixed jobs are removed first, so the calculated
	 * plannings replace them. Returns true only if a second save was needed because a job range
	 * was widened.
	 */
	private boolean save(Entity entity) throws DatastoreException, ApplicationException {
		boolean wasSaved = false;
		DocumentValidity validity = checkEntityValidity(entity);
		ComputationCache computationCache = ComputationCache.getInstance(application);
		if (validity == null || validity.getValidity() < 2) {
			if (wasCalculated) { //the timemodel is only valid if a calculation has taken place
				//remove existing plannings:
				Datastore datastore = application.getDefaultDatastore();
				// A job that is fixed or already closed keeps its plannings.
				if (isA(entity, EntityType.JOB)) {
					Job job = (Job) entity;
					if (!job.getFixed() && job.getClosed() == null) {
						if (job.getUseJobPlannings()) {
							new JobPlannings(job).remove();
						} else {
							for (ProjectPlanning projectPlanning : ProjectPlannings.fetchPlannings(datastore, job, computationCache, false)) {
								projectPlanning.remove();
							}
						}
					}
				}
				if (isA(entity, EntityType.PROCESS)) {
					for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
						// This condition differs from the one used for a single job above: here a
						// job is selected when it is not fixed or when it is closed.
						if (!job.getFixed() || job.getClosed() != null) {
							if (job.getUseJobPlannings()) {
								new JobPlannings(job).remove();
							} else {
								for (ProjectPlanning projectPlanning : ProjectPlannings.fetchPlannings(datastore, job, computationCache, false)) {
									projectPlanning.remove();
								}
							}
						}
					}
				}
			}
			// The first save stores the entity. A second save follows only when checkJobRange has
			// stretched a job's start or end.
			entity.save();
			//Entity maxDates saving
			if (entity instanceof Job) {
				if (!checkJobRange((Job) entity)) {
					entity.save();
					wasSaved = true;
				}
			} else if (entity instanceof de.norvovex.pmkernel.Process) {
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					if (!checkJobRange(job)) {
						entity.save();
						wasSaved = true;
					}
				}
			}

		}
		return wasSaved;
	}

	private boolean isA(Entity entity, EntityType type) {
		return entity.getEntityType() == type;
	}

	private boolean checkJobRange(Job job) {
		boolean adjusted = false;
		// Only view mode 1 widens the job. The job's start and end are moved outward to cover its
		// maximum planning period and are never moved inward.
		if (getViewMode() == 1) {
			Range<PersonDayTime> planningPeriod = job.getMaxPlanningPeriod();
			PersonDayTime start = planningPeriod.getLowValue();
			PersonDayTime end = planningPeriod.getHighValue();
			if (start != null && start.before(job.getStartTimepoint())) {
				job.setStartTimepoint(start);
				adjusted = true;
			}
			if (end != null && end.after(job.getEndTimepoint())) {
				job.setEndTimepoint(end);
				adjusted = true;
			}
		}
		return adjusted;
	}

	private DocumentValidity checkEntityValidity(Entity entity) {
		Application entityApplication = null;
		String key = "ProjectPlanning.ValidityCheck";
		String value = null;

		// After a calculation, the checked entity's id is placed in the transaction under the
		// ValidityCheck key while checkValid runs (processes get the prefix "Process."), and it is
		// removed again afterwards. Before any calculation, no key is set.
		if (wasCalculated) {
			if (isA(entity, EntityType.JOB)) {
				entityApplication = ((Job) entity).getDocument().getApplication();
				value = entity.getId();
			} else if (isA(entity, EntityType.PROCESS)) {
				entityApplication = ((de.norvovex.pmkernel.Process) entity).getDocument().getApplication();
				value = "Process." + entity.getId();
			}
		}
		if (wasCalculated && entityApplication != null) {
			entityApplication.currentTransaction().put(key, value);
		}
		DocumentValidity validity = entity.checkValid();
		if (wasCalculated && entityApplication != null) {
			entityApplication.currentTransaction().remove(key);
		}
		// Any non-zero validity is logged and its tree node is made visible. The result is
		// recorded even when it is null or 0.
		if (validity != null && validity.getValidity() != 0) {
			DocumentTemplate template = null;
			if (entity.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS) {
				template = application.getTemplate("Job");
			} else if (entity.getEntityType() == EntityType.MILESTONE) {
				template = application.getTemplate("Milestone");
			} else if (entity.getEntityType() == EntityType.PROJECT) {
				template = application.getTemplate("Project");
			}
			currentLog.logAll(validity.createLog(template, application));
			makeTreeVisible(entity);
		}
		validitiesByEntity.put(entity, validity);
		return validity;
	}

	/**
	 * Projects are saved before all other entities, and unchanged projects are still validated.
	 * The "project has changed" notifications are buffered throughout and released together
	 * afterwards. This method always returns true, so save always reloads the data.
	 */
	private boolean saveAll(Map<EntityAddress, Entity> unsavedEntities) throws DatastoreException, ApplicationException {
		ComputationCache recalculateCache = projectile.getComputationCache();
		recalculateCache.setProjectHasChangedIsBuffered(true);
		{
			// first save all projects
			for (Entity entity : flatList) {
				if (entity.getEntityType() == EntityType.PROJECT) {
					if (changedEntities.contains(entity)) {
						boolean wasSaved = false;

						//reload the entity, keeping the edited values
						reload(entity, true);

						wasSaved = save(entity);

						if (!wasSaved) {
							unsavedEntities.put(new EntityAddress(entity), entity);
						}
					}
				}
				if (!changedEntities.contains(entity) && entity.getEntityType() == EntityType.PROJECT) {
					//validate unchanged projects as well
					checkEntityValidity(entity);
				}
			}
		}
		Entity lastEntity = null;
		// and now all the others
		for (Entity entity : flatList) {
			if (entity.getEntityType() != EntityType.PROJECT) {
				if (changedEntities.contains(entity)) {
					boolean wasSaved = false;

					// remember ExternalPrice2 so it can be restored after the reload
					Value externalPrice2 = null;
					if (entity.getEntityType() == EntityType.JOB) {
						Document temp = ((Job) entity).getDocument();
						if (temp.hasValue("ExternalPrice2") && !temp.getValue("ExternalPrice2").isNull()) {
							externalPrice2 = temp.getValue("ExternalPrice2");
						}
					}

					//reload the entity, keeping the edited values
					if (isTreeVisible(entity) && isJobProcessMilestoneOrProject(entity)) {
						lastEntity = entity;
						reload(entity, isFirstOfGroup(entity, lastEntity));
					}

					if (entity.getEntityType() == EntityType.JOB && externalPrice2 != null && !externalPrice2.isNull()) {
						((Job) entity).getDocument().setValue("ExternalPrice2", externalPrice2);
					}

					wasSaved = save(entity);

					if (!wasSaved) {
						unsavedEntities.put(new EntityAddress(entity), entity);
					}
				}
			}
		}
		recalculateCache.unbufferProjectHasChanged();
		Document projectDoc = ((ProjectDocument) topProject).getDocument();

		// lets see if the budget has to be recalculated :
		Value recalculateBudgetData = projectDoc.getProperty("RecalculateBudgetData");
		if (recalculateBudgetData != null && !recalculateBudgetData.isNull() && recalculateBudgetData.booleanValue()) {
			try {
				ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
				Collection activeStates = projectWorkflowConfig.getActiveStates();
				if (activeStates.contains(projectDoc.getValue("Active"))) {
					ProjectUtils.recalculate(projectDoc);
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		}

		// Entities that needed no second save are kept as changed for the next round, because they
		// are the values of unsavedEntities.
		changedEntities.clear();
		if (unsavedEntities != null) {
			changedEntities.addAll(unsavedEntities.values());
		}

		lastEntity = null;
		for (Entity entity : flatList) {
			if (isTreeVisible(entity)) {
				if (isJobProcessMilestoneOrProject(entity)) {
					lastEntity = entity;
					reload(entity, isFirstOfGroup(entity, lastEntity));
				}
			}

		}

		//now check start and end of the parent projects
		checkParentStartAndEnd(topProject);

		return true;
	}

	/**
	 * Reloads the entity from storage while keeping the user's edits. Every editable, visible
	 * field column (type 3) and the planning dates and times are captured first and written back
	 * after entity.reload(). For a process, the values belong to its jobs, and "Number" maps to
	 * "ProcessNumber".
	 */
	private void reload(Entity entity, boolean firstOfGroup) throws DatastoreException {
		/**
		 * Here we backup some values and set them again
		 */
		Map<String, Value> values = new HashMap<String, Value>();
		Map<Job, Map<String, Value>> allJobValues = new HashMap<Job, Map<String, Value>>();

		for (PlanViewColumn column : configuration.getColumns()) {
			// type 3: field columns
			if (column.getVisible() && column.getType() == 3) {
				FieldColumn fieldColumn = (FieldColumn) column;
				if (!fieldColumn.getLocked(entity, firstOfGroup, getViewMode(), true)) {
					if (!fieldColumn.isReadOnly(entity, firstOfGroup)) {
						// In job mode, process-based columns are kept on jobs even when the field
						// is absent for the job.
						if (!fieldColumn.getAbsent(entity, firstOfGroup) || (configuration.getJobMode() && entity.getEntityType() == EntityType.JOB && column instanceof ProcessBasedColumn)) {
							String fieldName = fieldColumn.getField();
							if (entity.getEntityType() == EntityType.PROCESS) {
								if (fieldName.equals("Number")) {
									fieldName = "ProcessNumber";
								}
								de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
								for (Iterator iterator = process.getJobs().iterator(); iterator.hasNext();) {
									Job job = (Job) iterator.next();
									Map<String, Value> jobValues = allJobValues.get(job);
									if (jobValues == null) {
										jobValues = new HashMap<String, Value>();
										allJobValues.put(job, jobValues);
									}
									Value value = EntityUtils.getValue(job, fieldName, planningColumns);
									jobValues.put(fieldName, value);
								}
							} else {
								Value value = fieldColumn.getValue(entity, planningColumns);
								values.put(fieldName, value);
							}
						}
					}
				}
			}
		}

		values.put("BeginDatePlanning", EntityUtils.getValue(entity, "BeginDatePlanning", planningColumns));
		values.put("StartTime", EntityUtils.getValue(entity, "StartTime", planningColumns));
		// Milestones have no end date or end time, so these fields are neither captured nor
		// restored for them.
		if (entity.getEntityType() != EntityType.MILESTONE) {
			values.put("EndDatePlanning", EntityUtils.getValue(entity, "EndDatePlanning", planningColumns));
			values.put("EndTime", EntityUtils.getValue(entity, "EndTime", planningColumns));
		}

		// The planning collections are kept too: job plannings or project plannings, depending on
		// the application setting. The same setting decides how they are restored below.
		Map<Job, JobPlannings> jobPlanningsByJob = null;
		Map<Job, ProjectPlannings> projectPlanningsByJob = null;
		if (Job.getUseJobPlannings(application)) {
			if (entity.getEntityType() == EntityType.JOB) {
				jobPlanningsByJob = new HashMap<Job, JobPlannings>();
				jobPlanningsByJob.put((Job) entity, ((Job) entity).getJobPlannings());
			} else if (entity.getEntityType() == EntityType.PROCESS) {
				jobPlanningsByJob = new HashMap<Job, JobPlannings>();
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					jobPlanningsByJob.put(job, job.getJobPlannings());
				}
			}
		} else {
			if (entity.getEntityType() == EntityType.JOB) {
				projectPlanningsByJob = new HashMap<Job, ProjectPlannings>();
				projectPlanningsByJob.put((Job) entity, ((Job) entity).getProjectPlannings());
			} else if (entity.getEntityType() == EntityType.PROCESS) {
				projectPlanningsByJob = new HashMap<Job, ProjectPlannings>();
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					projectPlanningsByJob.put(job, job.getProjectPlannings());
				}
			}

		}
		entity.reload();

		for (PlanViewColumn column : configuration.getColumns()) {
			if (column.getVisible() && column.getType() == 3) {
				FieldColumn fieldColumn = (FieldColumn) column;
				String fieldName = fieldColumn.getField();
				if (entity.getEntityType() == EntityType.PROCESS) {
					if (fieldName.equals("Number")) {
						fieldName = "ProcessNumber";
					}
					de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
					for (Job job : process.getJobs()) {
						Map<String, Value> jobValues = allJobValues.get(job);
						if (jobValues != null) {
							Value value = jobValues.get(fieldName);
							if (value != null) {
								EntityUtils.setValue(entityFactory, job, fieldName, value, planningColumns, false);
							}
						}
					}
				} else {
					Value value = values.get(fieldName);
					if (value != null) {
						fieldColumn.setValue(entityFactory, entity, value, planningColumns);
					}
				}

				if (fieldName.equals("BeginDatePlanning")) {
					EntityUtils.setValue(entityFactory, entity, "StartTime", values.get("StartTime"), planningColumns, false);
				} else if (fieldName.equals("EndDatePlanning") && entity.getEntityType() != EntityType.MILESTONE) {
					EntityUtils.setValue(entityFactory, entity, "EndTime", values.get("EndTime"), planningColumns, false);
				}
			}
		}
		// The begin and end dates are restored last, after the column values, so these planning
		// dates are what remains on the entity.
		EntityUtils.setValue(entityFactory, entity, "BeginDatePlanning", values.get("BeginDatePlanning"), planningColumns, false);
		if (entity.getEntityType() != EntityType.MILESTONE) {
			EntityUtils.setValue(entityFactory, entity, "EndDatePlanning", values.get("EndDatePlanning"), planningColumns, false);
		}

		if (Job.getUseJobPlannings(application)) {
			if (entity.getEntityType() == EntityType.JOB) {
				((Job) entity).setJobPlannings(jobPlanningsByJob.get(entity));
			} else if (entity.getEntityType() == EntityType.PROCESS) {
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					job.setJobPlannings(jobPlanningsByJob.get(job));
				}
			}
		} else {
			if (entity.getEntityType() == EntityType.JOB) {
				((Job) entity).setProjectPlannings(projectPlanningsByJob.get(entity));
			} else if (entity.getEntityType() == EntityType.PROCESS) {
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					job.setProjectPlannings(projectPlanningsByJob.get(job));
				}
			}
		}
	}

}
