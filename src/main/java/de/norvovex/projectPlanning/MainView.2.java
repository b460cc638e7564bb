package de.norvovex.projectPlanning;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.DeleteSelectionDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.charts.CalendarOverviewChart_CombinedAbsences;
import de.norvovex.charts.Chart_MTA;
import de.norvovex.charts.DetailedEmployeeCapacityChart;
import de.norvovex.charts.JobDelta;
import de.norvovex.charts.ProducingChartWithTimes;
import de.norvovex.charts.ProjectCompletionChart;
import de.norvovex.charts.capacityCharts.ProjectUtilizationChart;
import de.norvovex.charts.earnedValue.EarnedValueChart;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.charts.ganttCharts.GanttTable;
import de.norvovex.charts.invoice.ReportTimeSheetDSK;
import de.norvovex.charts.invoice.ReportTimeSheetDSK2;
import de.norvovex.charts.invoice.ReportTimeSheetDSK3;
import de.norvovex.charts.invoice.ReportTimeSheetDSK4;
import de.norvovex.charts.projectCharts.CriticalPathPlanning;
import de.norvovex.charts.projectCharts.ProjectDelta;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.pmkernel.CriticalPathPlan;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJob;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainView extends SimpleBorderView
        implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener,
        GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions {

    private ActionListenerHelper actionHelper;
    private DocumentEntityFactory entityFactory;

    /**
     * Validity per entity is cached here, and the cache is cleared on every reload.
     */
    private Map<Entity, DocumentValidity> validitiesByEntity = new HashMap<>();

    private Project topProject;
    private Projectile projectile;

    private boolean showSuitableEmployees = false;
    private boolean showTeamOnly = false;

    private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();
    private MemoryLog currentLog;

    /**
     * Contains the projects currently expanded in the view. Membership is toggled by the "Expand"
     * action.
     */
    private Set<Project> expandedProjects = new HashSet<>();

    private Document projectPlanningConfig;

    /**
     * Hours per working day, handed to the critical path calculation.
     */
    private double workingHoursDay = 8.0;

    private boolean applyEmployeeRestrictions;

    {
        actionHelper = new ActionListenerHelper(this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) throws Exception {
        String actionCommand = ae.getActionCommand();
        // Dispatch is by suffix, so a row key may itself contain any text before the command word.
        // "DeleteNow" enters this block but matches none of the inner branches, so it only gets
        // the model update and the optional redisplay.
        if (actionCommand.endsWith("Delete") || actionCommand.endsWith("DeleteNow") || actionCommand.endsWith("Expand") || actionCommand.endsWith("Open")) {
            try {
                // Pending edits in the view are written to the model before any row action runs.
                // The returned flag records whether the model change already requires the rows to
                // be flattened again.
                boolean forceRedisplay = updateModel(true);
                if (actionCommand.endsWith("Delete")) {
                    String rowKey = StringUtils.before(ae.getActionCommand(), "Delete");
                    Entity entity = getEntityForRowKey(rowKey);
                    ValueList toDelete = new ValueListImpl();
                    if (entity.getEntityType() == EntityType.PROCESS) {
                        // Deleting a process row deletes the documents of all its jobs, not a
                        // document for the process itself. The process is only a grouping of jobs
                        // here.
                        for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
                            toDelete.add(new Value(job.getDocument().createDocumentLink()));
                        }
                    } else {
                        toDelete.add(new Value(((DocumentBasedEntity) entity).getDocument().createDocumentLink()));
                    }
                    // Data is reloaded and the view rebuilt only when the delete dialog is
                    // confirmed with "OK". Any other outcome leaves the view unchanged.
                    ExtendedActionListener afterDelete = new ExtendedActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) throws Exception {
                            if (e.getActionCommand().equals("OK")) {
                                reloadData();
                                installAll(null);
                            }
                        }
                    };
                    ArchiveManagerContainer archives = (ArchiveManagerContainer) application
                            .getComponentOfType(ArchiveManagerContainer.class);
                    application.showView(new DeleteSelectionDialog(application, afterDelete, toDelete, archives), true);

                } else if (actionCommand.endsWith("Open")) {
                    String rowKey = StringUtils.before(ae.getActionCommand(), "Open");
                    Entity entity = getEntityForRowKey(rowKey);
                    if (entity.getEntityType() == EntityType.PROCESS) {
                        de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
                        // A process is opened through the document of its first job. From that job
                        // the split-job view or the linked "Process" document is reached.
                        Document jobDocument = ((DocumentBasedEntity) process.getJobs().getEntity(0)).getDocument();
                        // Users with split-job access get the split-job editor. Everyone else sees
                        // the plain document, which for a process is the one linked from its first
                        // job.
                        if (SplitJob.hasAccess(jobDocument)) {
                            application.showView(new SplitJob(application, jobDocument, showSuitableEmployees,
                                    showTeamOnly, this), true);
                        } else {
                            application.show(jobDocument.followLink("Process", true));
                        }
                    } else if (entity.getEntityType() == EntityType.JOB) {
                        Document jobDocument = ((DocumentBasedEntity) entity).getDocument();
                        if (SplitJob.hasAccess(jobDocument)) {
                            application.showView(new SplitJob(application, jobDocument, showSuitableEmployees,
                                    showTeamOnly, this), true);
                        } else {
                            application.show(jobDocument);
                        }
                    } else {
                        Document document = ((DocumentBasedEntity) entity).getDocument();
                        // Other entity documents are reloaded before being shown, so the editor
                        // does not display a stale cached state.
                        document.reload();
                        application.show(document);
                    }
                }
                // expand a project
                else if (actionCommand.endsWith("Expand")) {
                    String rowKey = StringUtils.before(ae.getActionCommand(), "Expand");
                    Project project = (Project) getEntityForRowKey(rowKey);
                    expandProject(project);
                    // Expanding or collapsing always changes the visible rows, so a redisplay is
                    // forced whatever updateModel returned.
                    forceRedisplay |= true;
                }
                if (forceRedisplay) {
                    flatten();
                    installAll(null);
                }
            } catch (ApplicationException ex) {
                // After a failed action the view is rebuilt first, so the error dialog appears
                // over a consistent display.
                installAll(null);
                showDialog(new ViewDialog((byte) 2, ex.getLocalizedMessage(application), null));
            }
        }
        // start a chart
        else if (ae.getActionCommand().startsWith("StartChart_")) {
            // chart type follows the "StartChart_" prefix
            byte type = Byte.parseByte(ae.getActionCommand().substring(11));
            View view = (View) ae.getSource();
            Document parameters = view.getDocument();

            // The current job mode decides whether the charts that accept "JobDetail" show
            // job-level detail.
            boolean jobsExpanded = configuration.getJobMode();

            DateTime now = application.now();
            now.setMidnight(false);
            AbstractChart chart = null;
            switch (type) {
                case 2: {
                    // The project is fetched again from the entity factory by the id of
                    // topProject. The critical path calculation and its chart then work on that
                    // instance rather than on the displayed one.
                    Project copy = (Project) entityFactory
                            .find(new EntityAddress(EntityType.PROJECT, topProject.getId()));
                    confirmUserConfiguration(true, false);
                    ((ProjectPlanningStrategy) configuration).setApplyEmployeeRestrictions(applyEmployeeRestrictions);
                    boolean usePassiveEmployees = false;
                    if (projectPlanningConfig != null) {
                        // Only the presence of "UsePassiveEmployees" is checked, not its value.
                        // The two job flags below, in contrast, read the stored boolean.
                        if (projectPlanningConfig.hasValue("UsePassiveEmployees")) {
                            usePassiveEmployees = true;
                        }
                    }
                    boolean addOnlyActiveJobs = false;
                    boolean removeClosedJobs = false;
                    if (projectPlanningConfig != null) {
                        if (projectPlanningConfig.hasValue("AddOnlyActiveJobs")) {
                            addOnlyActiveJobs = projectPlanningConfig.booleanValue("AddOnlyActiveJobs");
                        }
                        if (projectPlanningConfig.hasValue("RemoveClosedJobs")) {
                            removeClosedJobs = projectPlanningConfig.booleanValue("RemoveClosedJobs");
                        }
                    }
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    Date end2 = null;
                    if (!parameters.getValue("End").isNull()) {
                        end2 = parameters.dateValue("End").getTime();
                    }

                    // Without both dates no chart is built. The chart stays null, so only the
                    // warning appears and nothing is executed.
                    if ((begin == null) || (end2 == null)) {
                        String message = application.getCaption("Warning",
                                "Begin and end have to be set for critical path analysis");
                        view.showDialog(new ViewDialog((byte) 1, message, null));
                    } else {
                        CriticalPathPlan plan = new CriticalPathPlan();
                        plan.calculate(projectile, copy, begin, end2, (ProjectPlanningStrategy) configuration,
                                usePassiveEmployees, addOnlyActiveJobs, removeClosedJobs, workingHoursDay);
                        chart = new CriticalPathPlanning(application, copy, plan);
                    }
                    break;
                }
                case 3: {
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    Date end2 = null;
                    if (!parameters.getValue("End").isNull()) {
                        end2 = parameters.dateValue("End").getTime();
                    }
                    if ((begin == null) || (end2 == null)) {
                        String message = application.getCaption("Warning",
                                "Begin and end have to be set for current chart");
                        view.showDialog(new ViewDialog((byte) 1, message, null));
                    } else {
                        chart = new ProducingChartWithTimes(application);
                    }
                    break;
                }
                case 4: {
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    if (projectPlanningConfig != null) {
                        if (projectPlanningConfig.hasValue("UseProjectProbability")) {
                            // The probability setting is copied from the planning configuration
                            // into the chart parameters, because the chart reads only its
                            // parameter document.
                            parameters.setValue("UseProjectProbability",
                                    projectPlanningConfig.getValue("UseProjectProbability"));
                        }
                    }
                    chart = new DetailedEmployeeCapacityChart(application);
                    break;
                }
                case 5: {
                    chart = new CalendarOverviewChart_CombinedAbsences(application);
                    break;
                }
                case 6: {
                    chart = new GanttTable(application);
                    break;
                }
                case 7: {
                    chart = new EarnedValueChart(application);
                    break;
                }
                case 11: {
                    chart = new ProjectOverview(application);
                    break;
                }
                case 12: {
                    chart = new ProjectDelta(application);
                    break;
                }
                case 13: {
                    // Job mode is written into the parameter document before the chart runs, since
                    // the chart takes its options from there.
                    parameters.setValue("JobDetail", jobsExpanded);
                    chart = new JobDelta(application);
                    break;
                }
                case 14: {
                    chart = new Chart_MTA(application);
                    break;
                }
                case 15: {
                    chart = new ProjectCompletionChart(application);
                    break;
                }
                case 16: {
                    parameters.setValue("JobDetail", jobsExpanded);
                    chart = new EmployeeOccupation(application);
                    break;
                }
                case 17: {
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    Date end2 = null;
                    if (!parameters.getValue("End").isNull()) {
                        end2 = parameters.dateValue("End").getTime();
                    }
                    if ((begin == null) || (end2 == null)) {
                        String message = application.getCaption("Warning",
                                "Begin and end have to be set for current chart");
                        view.showDialog(new ViewDialog((byte) 1, message, null));
                    } else {
                        chart = new UtilizationChart(application);
                    }
                    break;
                }
                case 18: {
                    chart = new ReportTimeSheetDSK(application);
                    break;
                }
                case 19: {
                    chart = new ReportTimeSheetDSK2(application);
                    break;
                }
                case 20: {
                    chart = new ReportTimeSheetDSK3(application);
                    break;
                }
                case 21: {
                    chart = new ReportTimeSheetDSK4(application);
                    break;
                }
                case 22: {
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    Date end2 = null;
                    if (!parameters.getValue("End").isNull()) {
                        end2 = parameters.dateValue("End").getTime();
                    }
                    if ((begin == null) || (end2 == null)) {
                        String message = application.getCaption("Warning",
                                "Begin and end have to be set for current chart");
                        view.showDialog(new ViewDialog((byte) 1, message, null));
                    } else {
                        chart = new ProjectUtilizationChart(application);
                    }
                    break;
                }
            }
            // Type values not handled by the switch, and date checks that failed, leave the chart
            // null and end the action silently.
            if (chart != null) {
                ChartResult result = chart.execute(new DocumentBasedChartParameters(parameters), true);
                if (result.getValid()) {
                    application.showView(result.getView(), true);
                    // The parameter dialog is closed only after a valid result and only when the
                    // settings ask for it. After an error it stays open so the input can be
                    // corrected.
                    if (projectile.getSettings().getCloseDateFrameDialog()) {
                        application.close(view);
                    }
                } else {
                    application.getCurrentView().showMessage(result.getErrorMessage().toString(application));
                }
            }
        } else if (ae.getActionCommand().startsWith("ReportDesigner_")) {
            // chart type follows the "ReportDesigner_" prefix
            byte type = Byte.parseByte(ae.getActionCommand().substring(15));
            View view = (View) ae.getSource();
            Document parameters = view.getDocument();
            AbstractChart chart = null;
            switch (type) {
                case 6: {
                    chart = new GanttTable(application);
                    break;
                }
                case 11: {
                    chart = new ProjectOverview(application);
                    break;
                }
                case 12: {
                    chart = new ProjectDelta(application);
                    break;
                }
                case 13: {
                    chart = new JobDelta(application);
                    break;
                }
                case 16: {
                    chart = new EmployeeOccupation(application);
                    break;
                }
                case 18: {
                    chart = new ReportTimeSheetDSK(application);
                    break;
                }
                case 19: {
                    chart = new ReportTimeSheetDSK2(application);
                    break;
                }
                case 20: {
                    chart = new ReportTimeSheetDSK3(application);
                    break;
                }
                case 21: {
                    chart = new ReportTimeSheetDSK4(application);
                    break;
                }
            }
            if (chart != null) {
                // This cast is unconditional, so every chart created in the switch above must be a
                // ReportBasedChart. One sample document per report template is collected as data
                // for the report selection.
                DocumentTemplate[] reportSamples = ((ReportBasedChart) chart).createReportSamples();
                CollectionDocument data = new CollectionDocument(application);
                for (int i = 0; i < reportSamples.length; i++) {
                    data.addDocument(reportSamples[i].createQuietly(application, null));
                }
                String action = parameters.stringValue("ChartAction");
                // The report selection view is opened only when the parameter dialog has a
                // "ChartAction". Without one, the samples are built and nothing is shown.
                if (action != null) {
                    try {
                        if (chart instanceof ReportBasedChart) {
                            ReportBasedChart reportBasedChart = (ReportBasedChart) chart;
                            ReportSelection selection = reportBasedChart.getReportSelection(parameters);
                            ReportManager reportManager = (ReportManager) application
                                    .getComponentOfType(ReportManager.class);
                            application.show(reportManager.createReportSelectionView(selection, data));
                        }
                    } catch (Exception ex) {
                        // Failures while building the report selection are both logged and shown,
                        // and they do not propagate out of the listener.
                        application.log(ex);
                        application.show(ex);
                    }
                }
            } else {
                view.showInfo("Chart", "This chart does not support reports");
            }
        } else if (ae.getActionCommand().equals("OnConfirm_ChartPeriod")) {
            View parameterView = (View) ae.getSource();
            Document parameterData = parameterView.getDocument();
            String periodName = parameterData.stringValue("ChartPeriod");
            // Without a named period, Start and End keep their values, but the dialog is still
            // redisplayed.
            if (periodName != null) {
                TimePeriod period = DateUtils.createPeriod(periodName);
                parameterData.setValue("Start", period.getStart());
                parameterData.setValue("End", period.getEnd());
            }
            parameterView.redisplay();
        } else if (ae.getActionCommand().startsWith("OnConfirm_Unit")) {
            String action = ae.getActionCommand();
            // One separator character after the prefix is skipped. "OnConfirm_Unit_Lead" gives the
            // field name "Lead", the unit field "LeadUnit" and the employee field "LeadEmployee".
            String fieldName = action.substring(new String("OnConfirm_Unit").length() + 1);
            String fieldNameUnit = fieldName + "Unit";
            if (document.hasValue(fieldNameUnit)) {
                if (!document.getValue(fieldNameUnit).isNull()) {
                    DocumentLink unitLink = document.documentLinkValue(fieldNameUnit);
                    // Access control is switched off on the link, so the unit's representing
                    // employee can be read even when the user could not open the unit itself.
                    unitLink.setAccessControl(false);
                    Document unit = application.getDocument(unitLink);
                    if (unit != null) {
                        if (!unit.getValue("RepresentingEmployee").isNull()) {
                            // The employee is copied only when the document has a matching
                            // employee field and the unit names a representing employee. Otherwise
                            // the field keeps its value.
                            if (document.hasValue(fieldName + "Employee")) {
                                document.setValue(fieldName + "Employee", unit.getValue("RepresentingEmployee"));
                            }
                        }
                    }
                }
            }
        } else {
            actionHelper.handle(ae);
        }
    }

    private void expandProject(Project project) {
        // Each call toggles the project, so a second "Expand" on the same row collapses it again.
        if (expandedProjects.contains(project)) {
            expandedProjects.remove(project);
        } else {
            expandedProjects.add(project);
        }
    }

    public void setProjectBeginEnd(ActionEvent actionEvent, View view) throws BsmException {	
        Document document = getDocument();
        boolean forceRedisplay = updateModel(true);
        Date begin = null;
        if (!document.getValue("Begin").isNull()) {
            begin = document.dateTimeValue("Begin").getTime();
        }
        Date end = null;
        if (!document.getValue("End").isNull()) {
            end = document.dateTimeValue("End").getTime();
        }
        // The project dates are applied first, and then the visible date range is set to the same
        // bounds. A null bound is passed through unchanged.
        setProjectBeginEnd(begin, end);
        setDateRangeStart(begin);
        setDateRangeEnd(end);
        if (forceRedisplay) {
            flatten();
        }
        installAll(null);
    }

    public void minimize(ActionEvent actionEvent, View view) throws BsmException {
        updateModel(true);
        configuration.setJobMode(false);
        flatten();
        installAll(null);
    }

    public void maximize(ActionEvent actionEvent, View view) throws BsmException {
        updateModel(true);
        configuration.setJobMode(true);
        flatten();
        installAll(null);
    }

    public void reload(ActionEvent actionEvent, View view) throws BsmException {
        // Cached validities are dropped so the reload recomputes them from fresh data. A new log
        // also replaces the old one, and its view is reset.
        validitiesByEntity.clear();

        currentLog = new MemoryLog(application);
        logView = null;
        // The configuration is loaded before it is confirmed and before data is reloaded, because
        // both read it.
        loadConfiguration();
        confirmUserConfiguration(true, false);
        reloadData();
        installAll(null);
    }

    public void moreNewEntityRows(ActionEvent actionEvent, View view) throws BsmException {
        boolean forceRedisplay = updateModel(true);
        // Each call adds ten more empty rows for new entities, for example from 10 to 20.
        configuration.setNewEntityRows(configuration.getNewEntityRowsCount() + 10);
        if (forceRedisplay) {
            flatten();
        }
        installAll(null);
    }

    public void confirmViewMode(ActionEvent actionEvent, View view) throws BsmException {
        // The view mode is 0 when the document has no "ProjectPlanningViewMode" field.
        byte newViewMode = 0;
        if (document.hasValue("ProjectPlanningViewMode")) {
            newViewMode = (byte) document.intValue("ProjectPlanningViewMode");
        }
        boolean forceRedisplay = updateModel(true);
        // The mode is stored in the configuration and also applied to the view, so both stay in
        // agreement.
        configuration.setViewMode(newViewMode);
        setViewMode(newViewMode);
        if (forceRedisplay) {
            flatten();
        }
        installAll(null);

    }

    public void confirmUserConfiguration(ActionEvent actionEvent, View view) throws BsmException {
        updateModel(true);
        confirmUserConfiguration(true, true);
        // The employee-restriction flag is copied back from the strategy so that later critical
        // path runs use the value just confirmed.
        setApplyEmployeeRestrictions(((ProjectPlanningStrategy) configuration).getApplyEmployeeRestrictions());
        // Collections are rebuilt before flattening, because the confirmed configuration can
        // change which entities are included.
        setupCollections();
        flatten();
        installAll(null);
    }

    public void confirmDateRangeSelection(ActionEvent actionEvent, View view) throws BsmException {
        confirmDateRangeSelection();
    }

    /**
     * Applies the date range selected in the document and redisplays the view.
     */
    private void confirmDateRangeSelection() throws BsmException {
        boolean forceRedisplay = updateModel(true);
        // A null "DateRangeSelection" leaves the current range and intervals untouched.
        calculateDateRangeFromSelection();
        if (forceRedisplay) {
            flatten();
        }
        installAll(null);

    }

    private void calculateDateRangeFromSelection() {
        Value value = document.getValue("DateRangeSelection");
        if (!value.isNull()) {
            // The stored selection is turned into a period, and both its bounds replace the
            // current range before the intervals are rebuilt.
            TimePeriod dateRange = DateUtils.createPeriod((byte) value.intValue());
            setDateRangeStart(dateRange.getStart().getTime());
            setDateRangeEnd(dateRange.getEnd().getTime());
            createTimePlanningIntervals();
        }
    }

    public void confirmDateRange(ActionEvent actionEvent, View view) throws BsmException {
        Document document = getDocument();
        Value start = document.getValue("DateRangeStart");
        Value end = document.getValue("DateRangeEnd");
        boolean forceRedisplay = updateModel(true);
        boolean changed = false;
        // Each bound is applied only when given, so setting just the end keeps the existing start.
        if (!start.isNull()) {
            setDateRangeStart(start.dateValue().getTime());
            changed = true;
        }
        if (!end.isNull()) {
            setDateRangeEnd(end.dateValue().getTime());
            changed = true;
        }
        if (forceRedisplay) {
            flatten();
        }
        if (changed) {
            // Planning intervals are rebuilt only when at least one bound changed.
            createTimePlanningIntervals();
        }
        // Nothing is reinstalled when neither the model nor the range changed.
        if (forceRedisplay || changed) {
            installAll(null);
        }
    }

    public void confirmDetailLevel(ActionEvent actionEvent, View view) throws BsmException {
        Document document = getDocument();
        boolean forceRedisplay = updateModel(true);
        Value value = document.getValue("DetailLevel");
        if (forceRedisplay) {
            flatten();
        }
        if (!value.isNull()) {
            // A new detail level changes the interval size, so the intervals and their date format
            // are both rebuilt.
            configuration.setDetailLevel((byte) value.intValue());
            createTimePlanningIntervals();
            createIntervalDateFormat();
        }
        if ((!value.isNull()) || forceRedisplay) {
            installAll(null);
        }
    }

    public void confirmDurationFormat(ActionEvent actionEvent, View view) throws BsmException {
        boolean forceRedisplay = updateModel(true);
        Value value = getDocument().getValue("ProjectPlanningDurationFormat");
        if (forceRedisplay) {
            flatten();
        }
        if (!value.isNull()) {
            // A null format leaves the current duration format in place. A rebuild then happens
            // only if the model update forced one.
            configuration.setDurationFormat((byte) value.intValue());
        }
        if (forceRedisplay || !value.isNull()) {
            installAll(null);
        }
    }

}
