package de.norvovex.projectPlanning;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.base.SimpleLogMessage;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.HtmlUtils;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.math.Quotient;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.gantt.Gantt;
import de.norvovex.gantt.chart.GanttCache;
import de.norvovex.gantt.chart.ProcessTimeLine;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.config.DocumentBasedConfiguration;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainView extends SimpleBorderView
        implements ProjectPlanningConstants,
        ProjectTimingViewListener,
        SplitJobCaller,
        ExtendedActionListener,
        GanttRelevantEntities,
        ProjectPlanningAcl,
        ProjectPlanningCaptions {

    private double lowerLimit = 80, upperLimit = 100;
    private static boolean useFullOrHalfDays = false;
    private static boolean useFullOrHalfDaysDropDown = false;
    private Project topProject;

    private List<Entity> flatList;
    private Projectile projectile;
    private boolean showSuitableEmployees = false, showTeamOnly = false,
            showUnitFilter = false, workLoadAccordingToSkillLevel = true;
    private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();

    /**
     * The current date range choice; it is compared with the configuration's date range to decide
     * whether the range has to be reapplied.
     */
    private byte dateRangeSelection = 14;
    private List<TimePeriod> timePlanningIntervals;
    private TimeInterval timePlanningIntervalsType;
    private MemoryLog currentLog;
    private Set<Project> expandedProjects = new HashSet<>();
    private Set<Entity> changedEntities = new HashSet<>();
    /**
     * Keys of cells that had planned time on an absence day; they are kept across rebuilds so a
     * later removal of that time can be reported.
     */
    private Set<SimpleCompoundKey> inplausibleDates = new HashSet<>();
    /**
     * halfDayLimit is computed once from the starting workingHoursDay, so changing workingHoursDay
     * later does not move it.
     */
    private double workingHoursDay = 8, nullDayLimit = 1 / 60.0, halfDayLimit = 0.55 * workingHoursDay;
    private VisualConfig visual;
    private boolean calculateLoad = false;
    /**
     * Workloads keyed by employee id, interval start and interval end, shared by all rows so an
     * employee's load is computed once per interval.
     */
    private Map<SimpleCompoundKey, WorkLoadInfo> workloadCache = new HashMap<>();
    private static Map<String, Value> fullHalfDayFieldProperties, durationFieldProperties, durationHoursDecimalFieldProperties;

    private void installRow_TimePlanning(Geometry g, String rowKey,
                                         Entity entity, int bgColor, ComputationCache computationCache,
                                         List visibleEntities, GanttCache ganttCache, TableComponent center)
            throws CircleException {
        byte durationFormat = configuration.getDurationFormat();
        if (entity.getEntityType() == EntityType.MILESTONE || entity.getEntityType() == EntityType.PROJECT) {
            // Milestones and projects get one blank span as wide as the time columns: 5 + 5 plus
            // two per interval.
            int width = 5 + 5 + 2 * timePlanningIntervals.size();
            addSpace(new Geometry(width, 1, g.getX(), g.getY()), center)
                    .setBackgroundColor(bgColor);
        } else {
            de.norvovex.pmkernel.Process process = null;
            Job job = null;
            if (entity.getEntityType() == EntityType.PROCESS) {
                process = (de.norvovex.pmkernel.Process) entity;
            } else {
                job = (Job) entity;
            }

            ViewComponent c = addSpace(new Geometry(2, 1, g.getX(), g.getY()), center);
            c.setBackgroundColor(bgColor);
            g = g.move(1, 0);
            for (int i = 0; i < timePlanningIntervals.size(); i++) {
                try {
                    String fieldName = rowKey + i + "_Time";
                    TimePeriod interval = timePlanningIntervals.get(i);

                    double time = 0;
                    boolean modeDaily = (timePlanningIntervalsType == TimeInterval.DAILY);
                    boolean modeWeekly = (timePlanningIntervalsType == TimeInterval.WEEKLY);
                    if (process != null) {
                        time = process.getPlannedTime(projectile,
                                interval.getStart().getTime(),
                                interval.getEnd().getTime(),
                                computationCache,
                                getApplyEmployeeRestrictions());
                    } else {
                        time = job.getPlannedTime(projectile,
                                interval.getStart().getTime(),
                                interval.getEnd().getTime(),
                                computationCache,
                                getApplyEmployeeRestrictions(), false);
                    }

                    // In daily mode with full/half days, planned hours are snapped to 0, 0.5 or 1
                    // day; the drop-down shows day fractions directly, otherwise they are turned
                    // back into hours, for example 5 hours becomes 8 * 1 = 8.
                    if (useFullOrHalfDays && modeDaily) {
                        if (useFullOrHalfDaysDropDown) {
                            time = roundFullHalf(time);
                        } else {
                            time = workingHoursDay * roundFullHalf(time);
                        }
                    }

                    // The drop-down format applies only to daily intervals; weekly or longer
                    // intervals always show hours rounded to two decimals, in decimal or duration
                    // format.
                    if (useFullOrHalfDays && useFullOrHalfDaysDropDown && modeDaily) {
                        document.addValue(fieldName, new Value(time), false, fullHalfDayFieldProperties);
                    } else if (durationFormat == 0) {
                        document.addValue(fieldName, new Value(Value.round(time, 2)), false, durationHoursDecimalFieldProperties);
                    } else {
                        document.addValue(fieldName, new Value(Value.round(time, 2)), false, durationFieldProperties);
                    }
                    // The value was filled from computed data, not typed by the user, so it is
                    // marked unchanged to keep it from being treated as an edit.
                    document.getValue(fieldName).setUnchanged();

                    String tooltip = null;
                    Color color = null;
                    // Holiday and absence colors come from the Gantt timeline and are only checked
                    // for daily and weekly intervals; for a process the first job that has a color
                    // decides it.
                    if (modeDaily || modeWeekly) {
                        Gantt.ColorType colorType = null;
                        if (process != null) {
                            for (Object o : process.getJobs()) {
                                Job subJob = (Job) o;
                                colorType = ProcessTimeLine.getJobColor(projectile, subJob, interval.getStart(), ganttCache);
                                if (colorType != null) {
                                    break;
                                }

                            }
                        } else {
                            colorType = ProcessTimeLine.getJobColor(projectile, job, interval.getStart(), ganttCache);
                        }
                        if (colorType == null) {
                            //nichts tun
                        } else if (colorType == Gantt.ColorType.Holiday) {
                            color = Gantt.HOLIDAY_COLOR;
                            tooltip = Gantt.HOLIDAY_CAPTION.toString(application);
                        } else if (colorType == Gantt.ColorType.HalfHoliday) {
                            color = Gantt.HALF_HOLIDAY_COLOR;
                            tooltip = Gantt.HALF_HOLIDAY_CAPTION.toString(application);
                        } else if (colorType != Gantt.ColorType.Absence && colorType != Gantt.ColorType.PartialAbsence) {
                            color = Gantt.PARTIAL_ABSENCE_COLOR;
                            tooltip = Gantt.PARTIAL_ABSENCE_CAPTION.toString(application);
                        } else {
                            boolean determineAbsenceColor = false;
                            Job tempJob = job;
                            if (modeDaily && (process != null || job != null) && tempJob == null && process.getJobs().size() == 1) {
                                tempJob = (Job) process.getJobs().get(0);
                            }
                            if (modeDaily && tempJob != null) {
                                color = ProcessTimeLine.getValueBasedAbsenceColor(tempJob, interval.getStart(), projectile, ganttCache);

                                tooltip = ProcessTimeLine.getAbsenceType(tempJob, interval.getStart(),
                                        projectile,
                                        ganttCache).toString(application);
                            } else {
                                color = Gantt.ABSENCE_COLOR;
                                tooltip = Gantt.ABSENCE_CAPTION.toString(application);
                            }

                            if (process != null || job != null) {

                                DateTime date1 = interval.getStart();
                                DateTime date2 = interval.getEnd();
                                String mapKey = "";
                                Document jobDoc = null;
                                if (process != null) {
                                    // For a process, the first job's id and document stand for the
                                    // whole process in the key and in the warning text.
                                    Job firstJob = (Job) process.getJobs().get(0);
                                    mapKey = firstJob.getId();
                                    jobDoc = firstJob.getDocument();
                                } else if (job != null) {
                                    mapKey = job.getId();
                                    jobDoc = job.getDocument();
                                }
                                // Daily cells are keyed by job id and start date; weekly cells
                                // also include the end date, so a day and a week starting on the
                                // same date get separate keys.
                                SimpleCompoundKey sck = new SimpleCompoundKey(mapKey, date1);

                                if (modeWeekly) {
                                    sck = new SimpleCompoundKey(mapKey, date1, date2);
                                }

                                // A positive planned time on a colored (absence) day is remembered
                                // under this key, so that when a later rebuild finds the time back
                                // at zero a warning can say the estimate was removed; the key is
                                // removed after warning so it is logged only once.
                                if (time > 0) {
                                    inplausibleDates.add(sck);
                                } else if (inplausibleDates.contains(sck)) {
                                    if (modeDaily) {
                                        currentLog.log(new SimpleLogMessage(Log.WARNING,
                                                new LocalizedString(
                                                        "Application",
                                                        "Estimated time has been removed for $0 on $1",
                                                        jobDoc.getDisplayName(),
                                                        date1.getDateString())));
                                    } else if (modeWeekly) {
                                        currentLog.log(new SimpleLogMessage(Log.WARNING,
                                                new LocalizedString(
                                                        "Application",
                                                        "Estimated time has been removed for $0 from $1 to $2",
                                                        jobDoc.getDisplayName(),
                                                        date1.getDateString(),
                                                        date2.getDateString())));
                                    }
                                    inplausibleDates.remove(sck);
                                }

                            }
                        }
                    }

                    // The utilization color is used only when no holiday or absence color was set
                    // for the cell.
                    if (color == null) {

                        boolean hasLoad = true;

                        Quotient load = new Quotient();

                        String loadEmployeeName = null;

                        Thread.yield();
                        if (process != null) {
                            WorkLoadInfo workLoad = new WorkLoadInfo();
                            for (Object o : process.getJobs()) {
                                Job subJob = (Job) o;
                                EmployeeSnapshot employee = new EmployeeSnapshotImpl((EmployeeDocument) subJob.getEmployee());

                                WorkLoadInfo subLoad = getWorkload(employee,
                                        interval, computationCache, calculateLoad);

                                // If any job's employee has no cached workload and none is
                                // computed, the process cell shows no load color at all rather
                                // than a partial sum.
                                if (subLoad == null) {
                                    hasLoad = false;
                                    break;
                                } else {
                                    workLoad.add(subLoad);
                                }

                                // The tooltip names the employee when the process has one job, and
                                // shows "Several employees" as soon as a second job is seen.
                                if (loadEmployeeName == null) {
                                    loadEmployeeName = employee.getCaption();
                                } else {
                                    loadEmployeeName = application.getCaption("ProjectPlanning", "Several employees");
                                }
                            }
                            load = workLoad.getLoadQuotient();
                        } else {
                            EmployeeSnapshot employee = new EmployeeSnapshotImpl((EmployeeDocument) job.getEmployee());
                            WorkLoadInfo loadInfo = getWorkload(employee,
                                    interval, computationCache, calculateLoad);
                            if (loadInfo == null) {
                                hasLoad = false;
                            } else {
                                load = loadInfo.getLoadQuotient();
                            }
                            loadEmployeeName = employee.getCaption();
                        }

                        if (hasLoad) {

                            // The load is shown as a percentage with two decimals, for example 6/8
                            // hours gives 75.0; a zero divisor gives 0 so that the no-working-time
                            // branch above can catch it.
                            double loadValue = load.divisionByZero()
                                    ? 0.0
                                    : Value.round(100 * load.doubleValue(), 2);

                            // Both load and capacity below 0.01 means the employee has no working
                            // time in this interval, so a fixed blue is shown instead of a
                            // utilization color.
                            if (loadValue < 0.01 && load.getDivisor() < 0.01) {
                                color = new Color(43, 141, 255);
                                tooltip = application.getCaption("ProjectPlanning", "No working time");

                            } else {
                                color = UtilizationChart.getUtilizationColor(
                                        visual,
                                        loadValue,
                                        lowerLimit,
                                        upperLimit);

                                tooltip = loadValue + "% - " + loadEmployeeName;
                            }
                        }
                    }

                    // A background style is written only when there is a tooltip; a tooltip
                    // without a color gets a white background.
                    if (tooltip != null) {
                        if (color == null) {
                            color = Color.WHITE;
                        }
                        String loadColorName = HtmlUtils.format(color);
                        document.setProperty(
                                fieldName,
                                'S' + "tyle",
                                "background-color:"
                                        + loadColorName + "; background-image: none;");
                    }

                    c = addField(g = g.next(), fieldName, center);
                    c.setBackgroundColor(bgColor);
                    c.setToolTip(tooltip);
                } catch (DuplicateValueException ex) {
                }
            }
            g = g.next();
            addSpace(new Geometry(5, 1, g.getX(), g.getY()), center)
                    .setBackgroundColor(bgColor);
        }
    }

    /**
     * Returns the workload for an employee and interval from workloadCache, keyed by employee id,
     * start and end. A miss is computed and stored only when calculateLoad is true; otherwise null
     * is returned and the caller shows no load.
     */
    private WorkLoadInfo getWorkload(EmployeeSnapshot employee,
                                     TimePeriod interval,
                                     ComputationCache computationCache,
                                     boolean calculateLoad) {

        SimpleCompoundKey key = new SimpleCompoundKey(
                employee.getId(), interval.getStart(), interval.getEnd());

        WorkLoadInfo load = workloadCache.get(key);

        if (load == null && calculateLoad) {
            load = employee.calculateWorkLoad(
                    projectile,
                    interval.getStart().getTime(),
                    interval.getEnd().getTime(),
                    computationCache);

            workloadCache.put(key, load);
        }

        return load;
    }

    /**
     * Converts hours to a day fraction: above halfDayLimit (0.55 * 8 = 4.4 hours) is a full day,
     * above nullDayLimit (one minute) is half a day, and anything less counts as zero.
     */
    private double roundFullHalf(double time) {
        if (time > halfDayLimit) {
            return 1;
        }
        if (time > nullDayLimit) {
            return 0.5;
        }
        return 0;
    }

    /**
     * The model is updated before the configuration document opens, and the flat list is rebuilt
     * if the update requires a redisplay.
     */
    public void newConfiguration(ActionEvent actionEvent, View view) throws BsmException {
        boolean forceRedisplay = updateModel(true);
        if (forceRedisplay) {
            flatten();
        }
        application.show(ConfigurationUtils.createConfigurationDocument(application));
    }

    /**
     * Fills the user configuration list from the stored configurations sorted by name, picks the
     * first one when none is chosen yet, and applies it; with no stored configuration the current
     * configuration stays as it is.
     */
    private void loadConfiguration() throws BsmException {
        ValueList collection = application.getCollectionManager()
                .getCollection("ProjectPlanning_UserConfigurations");
        collection.clear();
        Query q = Query.create(true, "ProjectPlanningConfiguration");
        q.ascend("Name");
        CollectionDocument configurations = application.perform(q, "Settings");
        DocumentBasedConfiguration.autoUpdate(configurations);
        for (int i = 0; i < configurations.getDocumentCount(); i++) {
            Document configDocument = configurations.getDocument(i);
            collection.add(new Value(configDocument.createDocumentLink()));
        }
        DocumentLink link = document.documentLinkValue("UserConfiguration");
        if (collection.size() > 0) {
            if (link == null) {
                document.setValue("UserConfiguration", collection.get(0));
            }
            confirmUserConfiguration(true, true);
            setApplyEmployeeRestrictions(
                    ((ProjectPlanningStrategy) configuration).getApplyEmployeeRestrictions());
        }
    }

    /**
     * Counts the project levels above an entity: a top project with no parent gives 0, and each
     * parent project adds one.
     */
    private int getProjectDepth(Entity entity) {
        Project parentProject = null;
        if (entity.getEntityType() == EntityType.PROJECT) {
            parentProject = ((Project) entity).getParentProject();
        } else if (entity.getEntityType() == EntityType.PROCESS) {
            parentProject = ((de.norvovex.pmkernel.Process) entity).getProject();
        }

        if (entity.getEntityType() == EntityType.JOB) {
            parentProject = ((Job) entity).getProject();
        }

        if (entity.getEntityType() == EntityType.MILESTONE) {
            parentProject = ((Milestone) entity).getProject();
        }

        if (parentProject == null) {
            return 0;
        }
        return 1 + getProjectDepth(parentProject);
    }

    /**
     * Moves a link to the changed entity from the old project's collection to the new one's. A
     * process is handled through its jobs, since processes have no collection of their own.
     * Documents in state 0 are not added to the new project.
     */
    private void updateProjectStructure(Entity changedEntity, Value oldProject,
                                        Value newProject) {

        if (changedEntity.getEntityType() == EntityType.PROCESS) {
            for (Object o : ((de.norvovex.pmkernel.Process) changedEntity)
                    .getJobs()) {
                Job job = (Job) o;
                updateProjectStructure(job, oldProject, newProject);
            }
        } else {
            Value link2ChangedEntity = new Value(((DocumentBasedEntity) changedEntity)
                    .getDocument().createDocumentLink());
            String changedEntityCollectionName = null;
            if (changedEntity.getEntityType() == EntityType.PROJECT) {
                changedEntityCollectionName = "Subprojects";
            } else if (changedEntity.getEntityType() == EntityType.JOB) {
                changedEntityCollectionName = "Jobs";
            } else if (changedEntity.getEntityType() == EntityType.MILESTONE) {
                changedEntityCollectionName = "Milestones";
            }

            for (Entity entity : flatList) {
                if (entity != changedEntity && entity.getEntityType() == EntityType.PROJECT) {
                    ProjectDocument project = (ProjectDocument) entity;
                    Document projectDocument = project.getDocument();
                    boolean reloadCollection = false;
                    if (projectDocument.createDocumentLink().equals(
                            oldProject.documentLinkValue())) {
                        projectDocument.collectionValue(
                                changedEntityCollectionName)
                                .remove(link2ChangedEntity);
                        reloadCollection = true;
                    } else if (projectDocument.createDocumentLink().equals(
                            newProject.documentLinkValue())
                            && ((DocumentBasedEntity) changedEntity)
                            .getDocument().getState() != 0) {
                        projectDocument.collectionValue(
                                changedEntityCollectionName).add(
                                link2ChangedEntity);
                        reloadCollection = true;
                    }

                    // Clearing the cached list makes the project reload the collection that was
                    // just changed.
                    if (reloadCollection) {
                        if (changedEntity.getEntityType() == EntityType.PROJECT) {
                            project.setSubprojects(null);
                        } else if (changedEntity.getEntityType() == EntityType.JOB) {
                            project.setJobs(null);
                        } else if (changedEntity.getEntityType() == EntityType.MILESTONE) {
                            project.setMilestones(null);
                        }
                    }
                }
            }
        }

    }

    /**
     * An entity is visible when it is the top project, or when every project above it is expanded
     * and itself visible; an entity with no project that is not the top project is never visible.
     */
    public boolean isTreeVisible(Entity entity) {
        if (entity.equals(topProject)) {
            return true;
        }
        Project project = null;
        if (entity.getEntityType() == EntityType.JOB) {
            project = ((Job) entity).getProject();
        } else if (entity.getEntityType() == EntityType.PROCESS) {
            project = ((de.norvovex.pmkernel.Process) entity)
                    .getProject();
        } else if (entity.getEntityType() == EntityType.MILESTONE) {
            project = ((Milestone) entity).getProject();
        } else if (entity.getEntityType() == EntityType.PROJECT) {
            project = ((Project) entity).getParentProject();
        }

        if (project == null) {
            return false;
        }

        return isTreeVisible(project) && expandedProjects.contains(project);
    }

    /**
     * Expands every project above the entity, and the entity itself if it is a project, up to the
     * top project so the entity shows in the tree.
     */
    private void makeTreeVisible(Entity entity) {
        if (!entity.equals(topProject)) {

            if (entity.getEntityType() == EntityType.PROJECT) {
                expandedProjects.add((Project) entity);
                makeTreeVisible(((Project) entity).getParentProject());
            } else if (entity.getEntityType() == EntityType.JOB) {
                makeTreeVisible(((Job) entity).getProject());
            } else if (entity.getEntityType() == EntityType.PROCESS) {
                makeTreeVisible(((de.norvovex.pmkernel.Process) entity)
                        .getProject());
            } else if (entity.getEntityType() == EntityType.MILESTONE) {
                makeTreeVisible(((Milestone) entity).getProject());
            }
        }
    }

    protected void setChanged(Entity entity) {
        changedEntities.add(entity);
    }

    /**
     * Loads the selected user configuration when forced or when the selection has changed. The
     * view mode is set before installAll so the rebuild uses it, and the date range is reapplied
     * afterwards only in view mode 1 when it differs.
     */
    private void confirmUserConfiguration(boolean force, boolean reloadViewMode) throws BsmException {
        Value userConfiguration = document.getValue("UserConfiguration");
        if (force || userConfiguration.hasChanged()) {
            DocumentLink link = document.documentLinkValue("UserConfiguration");
            if (link != null) {
                try {
                    // Access control on the link is switched off so the configuration document can
                    // be read.
                    link.setAccessControl(false);
                    Document configDocument = application.getDocument(link);
                    configuration = new DocumentBasedConfiguration();
                    ((DocumentBasedConfiguration) configuration).setDocument(configDocument);

                    if (reloadViewMode) {
                        setViewMode(configuration.getViewMode());
                    }

                    installAll(null);

                    if (reloadViewMode && getViewMode() == 1) {
                        if (dateRangeSelection != configuration.getDateRange()) {
                            setDateRangeSelection(configuration.getDateRange());
                            confirmDateRangeSelection();
                        }
                    }
                } catch (DatastoreException ex) {
                } catch (AccessException ex) {
                }
            }
        }
    }

    /**
     * Widens each parent project's planned start and end so they cover the child, saving and then
     * moving up one level only when something changed.
     */
    private void checkParentStartAndEnd(Project project) throws ApplicationException, DatastoreException {
        Project parent = project.getParentProject();
        if (parent != null) {
            boolean changed = false;
            if (parent.getProjectBeginDatePlanning()
                    .after(project.getProjectBeginDatePlanning())) {
                parent.setProjectBeginDatePlanning(project
                        .getProjectBeginDatePlanning());
                changed = true;
            }
            if (parent.getProjectEndDatePlanning().before(
                    project.getProjectEndDatePlanning())) {
                parent.setProjectEndDatePlanning(project
                        .getProjectEndDatePlanning());
                changed = true;
            }
            if (changed) {
                parent.save();
                checkParentStartAndEnd(parent);
            }
        }
    }

    /**
     * Switching the capacity view resets the team and unit filters before the view is rebuilt.
     */
    public void toggleCapacity(ActionEvent actionEvent, View view) throws BsmException {
        showSuitableEmployees = !showSuitableEmployees;
        showTeamOnly = false;
        showUnitFilter = false;
        installAll(null);
    }

    public void calculateWorkloadsSkill(ActionEvent actionEvent, View view) throws BsmException {
        workLoadAccordingToSkillLevel = true;
        calculateWorkloads();
    }

    public void calculateWorkloads(ActionEvent actionEvent, View view) throws BsmException {
        workLoadAccordingToSkillLevel = false;
        calculateWorkloads();
    }

}
