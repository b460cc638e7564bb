package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.J;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.protocol.Field;
import com.infodesire.v20.gui.gui5.protocol.Xtype;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.charts.AbstractProjectileChart;
import de.norvovex.charts.CalendarOverviewChart_CombinedAbsences;
import de.norvovex.charts.Chart_MTA;
import de.norvovex.charts.DetailedEmployeeCapacityChart;
import de.norvovex.charts.JobDelta;
import de.norvovex.charts.ProducingChartWithTimes;
import de.norvovex.charts.ProjectCompletionChart;
import de.norvovex.charts.ProjectStructureChart;
import de.norvovex.charts.capacityCharts.ReportDetailedEmployeeCapacity;
import de.norvovex.charts.earnedValue.EarnedValueChart;
import de.norvovex.charts.earnedValue.ReportEarnedValue;
import de.norvovex.charts.earnedValue.ReportEarnedValueCompare;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.Report_DailyTrackedTime;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.charts.ganttCharts.GanttTable;
import de.norvovex.charts.projectCharts.CriticalPathPlanning;
import de.norvovex.charts.projectCharts.ProjectDelta;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.charts.projectCharts.ReportProjectMonthlyEfforts;
import de.norvovex.gantt.impl.SimpleGanttConfiguration;
import de.norvovex.pmkernel.CriticalPathPlan;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.ConfigurationUtils;
import de.norvovex.projectPlanning.GanttDialog;
import de.norvovex.projectPlanning.PlanViewConfiguration;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.ProjectTemplate;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Tree view that builds chart dialogs and runs the chosen project-planning chart for the project
 * of the current entry.
 */
public class Gui5ProjectPlanning extends TreeView {

    private Projectile projectile;
    private Document oldConfig;

    /**
     * Returns the template file names sorted case-insensitively. It returns an empty list when
     * listing fails or finds nothing, since errors are only logged.
     */
    private List<String> getFileNames() {

        List<String> names = new ArrayList<>();
        
    	String[] files = null;           // get a list with the file names
        
        try {
        	 files = ProjectTemplate
        	        .templateHandling(
        	                    application, "*");
		} catch (IOException e) {
            application.log(e);
		} catch (ApplicationException e) {
            application.log(e);
        }
        
        if (files!=null && files.length>0) {
        	Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
        	// Arrays.asList is backed by the array and has a fixed size, so callers must not add
        	// to or remove from it.
        	names = Arrays.asList(files);
        }
        
        return names;
    }
    
    /**
     * Builds a form field whose caption comes from the document's "CaptionsCategory" and "Caption"
     * properties. These default to "Document" and the field name.
     */
    private Field createField(String name, Xtype type) {
        
    	Field field = new Field();
    	field.setXtype(type);
    	field.name=name;
    	
    	Value category = getDocument().getProperty(name, "CaptionsCategory", new Value("Document"));
    	Value caption = getDocument().getProperty(name, "Caption", new Value(name));
    	String text = application.getCaption(category.stringValue(), 
    			caption.stringValue());
    	// Boolean fields show the text as a tooltip instead of a caption.
    	if (type==Xtype.BOOLEAN) {
    		field.tooltip=text;
    	} else {
        	field.caption=text;        		
    	}
    	
    	return field;
    }

    /**
     * Builds the input dialog for one chart. Project and ChartID are stored hidden so
     * "PerformChart" can read them on confirm. Start and End default to the planned project dates.
     */
    private void showChartDialogue(View view, int chartID) {
        Document project = getProject().getDocument();
        Document dialog = new Document(application);
        dialog.addValue("Project", new Value(project));
        dialog.setProperty("Project", "Visible", new Value(false));
        dialog.addValue("ChartID", new Value(chartID));
        dialog.setProperty("ChartID", "Visible", new Value(false));
        dialog.addValue("ChartPeriod", new Value(""), false);
        dialog.setProperty("ChartPeriod", "Collection",
                new Value("ChartPeriods"));
        dialog.setProperty("ChartPeriod", "OnConfirm", new Value(
                "actionEvent:ConfirmChartPeriod"));
        dialog.addValue("Start", project.get("ProjectBeginDatePlanning"));
        dialog.addValue("End", project.get("ProjectEndDatePlanning"));
        dialog.addValue("Display", new Value((byte) 0));
        dialog.setProperty("Display", "Collection", new Value(
                "Chart_DisplayMode"));
        // Report_DailyTrackedTime dialog. It defaults to the current month and offers the report
        // selections of that chart as a sorted list.
        if (chartID == 26) {
            dialog.setValue("ChartPeriod", "ActualMonth");
            // Period code 4 is paired with "ActualMonth" above. Its start and end replace the
            // project dates.
            TimePeriod period = DateUtils.createPeriod((byte) 4);
            dialog.setValue("Start", period.getStart());
            dialog.setValue("End", period.getEnd());
            ValueList collection = new ValueList();
            Report_DailyTrackedTime chart = new Report_DailyTrackedTime(
                    application);
            List<ReportSelection> reportSelections = chart
                    .getAvailableReportSelections();
            if (J.notEmpty(reportSelections)) {
                // A TreeSet sorts the selection names and drops duplicates before they fill the
                // collection.
                SortedSet<String> sorted = new TreeSet<String>();
                for (ReportSelection reportSelection : chart
                        .getAvailableReportSelections()) {
                    sorted.add(reportSelection.getName());
                }
                for (String reportSelection : sorted) {
                    collection.add(reportSelection);
                }
            }
            // The collection is registered under an id-based name, here "26ReportSelections", so
            // the dialog field can look it up by name. An empty list is still registered when
            // there are no selections.
            String collectionName = chartID + "ReportSelections";
            CollectionManager collectionManager = application
                    .getCollectionManager();
            collectionManager.setCollection(collectionName, collection);
            dialog.addValue("ReportSelection", new Value((byte) 0));
            dialog.setProperty("ReportSelection", "Collection", new Value(
                    collectionName));
        }
        // ReportDetailedEmployeeCapacity dialog, with extra fields for activities, display
        // capacity (defaulting to "h") and period.
        if (chartID == 28) {

            dialog.addValue("RelevantProjectActivities", (byte) 7);
            dialog.setProperty("RelevantProjectActivities", "Collection",
                    "Activity");
            dialog.setProperty("RelevantProjectActivities", "CaptionsCategory",
                    "Value.Active");
            dialog.setProperty("RelevantProjectActivities", "DefaultType",
                    "STRING");
            dialog.addValue("DisplayCapacity", (byte) 0);
            dialog.setProperty("DisplayCapacity", "Collection",
                    "DisplayCapacity");
            dialog.setProperty("DisplayCapacity", "CaptionsCategory",
                    "Value.Unit");
            dialog.setValue("DisplayCapacity", "h");
            dialog.addValue("Period", (byte) 0);
            dialog.setProperty("Period", "Collection", "Period");
        }
        // The chart title is the caption of the chart id in
        // "Value.ProjectPlanningEvaluationActions".
        String chartName = application
                .getCaption("Value.ProjectPlanningEvaluationActions", ""
                        + chartID);
        SimpleInputDialog sd = new SimpleInputDialog(null, dialog,
                new ActionListenerHelper(this), chartName,
                "PerformChart");
        sd.setCaption(application.getCaption("Document", chartName));
        application.show(sd);
    }

    public void performChart(int chartType, Document dialog) {
        Entry entry = getProject();
        Project project = (Project) entry.getEntity();
        Document projectDoc = entry.getDocument();
        DocumentEntityFactory entityFactory = new DocumentEntityFactory(
                application.getDefaultDatastore());
        // A separate entity is loaded from the default datastore for the charts, apart from the
        // entity held by the tree entry.
        Project chartProject = (Project) entityFactory.find(new EntityAddress(
                EntityType.PROJECT, project.getId()));
        Document chartProjectDocument = null;
        try {
            // Reloads the project document. If it is not found, the exception is swallowed and
            // chartProjectDocument stays null, so the date reads below fail with a
            // NullPointerException.
            chartProjectDocument = application.load(projectDoc
                    .createDocumentLink());
        } catch (DataNotFoundException ex) {
        }
        PlanViewConfiguration configuration = ConfigurationUtils
                .createDefaultConfiguration();
        // Defaults to the project's planned begin and end. When a dialog is given, its Start, End
        // and Display replace them.
        DateTime start = chartProjectDocument
                .dateValue("ProjectBeginDatePlanning");
        DateTime end = chartProjectDocument.dateValue("ProjectEndDatePlanning");
        Value display = new Value("");
        Value reportSelection = null;
        if (dialog != null) {
            start = dialog.dateValue("Start");
            end = dialog.dateValue("End");
            display = dialog.getValue("Display");
            // A report selection is taken only when the dialog has the field and it is not null.
            // Only the case-26 dialog adds this field.
            if (dialog.hasValue("ReportSelection")
                    && !dialog.getValue("ReportSelection").isNull()) {
                reportSelection = dialog.getValue("ReportSelection");

            }
        }
        DateTime today = application.getLocalTime().now();
        // Link to the reloaded project document. It is the single input of every project-based
        // chart.
        Value projectValue = new Value(
                new DocumentLink(chartProjectDocument));
        // Team members are the input for the employee and capacity charts, cases 3, 4, 5, 17 and
        // 28.
        ValueList team = chartProjectDocument
                .collectionValue("ProjectTeam");
        Document parameters = null;
        AbstractProjectileChart chart = null;
        ChartResult result = null;

        switch (chartType) {
            case 1: { // ProjectStructureChart
                parameters = application.createDocument("ProjectChart");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("ChartAction", "PerformProjectStructureChart");
                // The structure chart always starts today, ignoring the chosen start and end.
                parameters.setValue("Start", today);
                parameters.setValue("Display", display);
                chart = new ProjectStructureChart(application);
            }
            break;
            case 2: { // Critical Path Planning
                parameters = application.createDocument("ProjectChart");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("ChartAction", "PerformCriticalPathPlanning");
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                // With "CriticalPathForPresentTime" set, planning does not start in the past. A
                // start earlier than now is moved to today, but only on the parameters document.
                // The plan below is still calculated from the original start.
                if (oldConfig != null && oldConfig.hasValue("CriticalPathForPresentTime") && oldConfig.booleanValue("CriticalPathForPresentTime")) {
                    // Clears the midnight flag on the current time, so the comparison uses the
                    // actual time of day rather than the start of the day.
                    today.setMidnight(false);
                    if (start.compare(today) < 0) {
                        parameters.setValue("Start", today);
                    }
                }
                boolean usePassiveEmployees = false;
                // Passive employees are used whenever the key exists, whatever its value. The
                // other two flags below take the stored boolean.
                if (this.oldConfig != null && oldConfig.hasValue("UsePassiveEmployees")) {
                    usePassiveEmployees = true;
                }
                boolean addOnlyActiveJobs = false;
                boolean removeClosedJobs = false;
                if (oldConfig != null) {
                    if (oldConfig.hasValue("AddOnlyActiveJobs")) {
                        addOnlyActiveJobs = oldConfig.booleanValue("AddOnlyActiveJobs");
                    }
                    if (oldConfig.hasValue("RemoveClosedJobs")) {
                        removeClosedJobs = oldConfig.booleanValue("RemoveClosedJobs");
                    }
                }
                CriticalPathPlan plan = new CriticalPathPlan();
                plan.calculate(projectile, chartProject, start.getTime(),
                        end.getTime(), (ProjectPlanningStrategy) configuration, usePassiveEmployees, addOnlyActiveJobs, removeClosedJobs, getWorkingDayHours());
                chart = new CriticalPathPlanning(application, chartProject,
                        plan);
            }

            break;
            case 3: { // Producing Chart With Times
                parameters = application.createDocument("EmployeeChart");
                parameters.setValue("ChartAction", "PerformProducingChartWithTimes");
                
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(team, true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new ProducingChartWithTimes(application);
            }

            break;

            case 4: { // Detailed Employee Capacity Chart
                parameters = application.createDocument("EmployeeChart");
                parameters.setValue("ChartAction", "PerformDetailedCapacityChart");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(team, true);
                parameters.setValue("WithImage", true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                // Project probability is passed on only when the configuration defines it.
                if (oldConfig != null && oldConfig.hasValue("UseProjectProbability")) {
                    parameters.setValue("UseProjectProbability", oldConfig.getValue("UseProjectProbability"));
                }
                chart = new DetailedEmployeeCapacityChart(application);
            }

            break;
            case 5: { // Calendar Overview Chart Combined Absences
                parameters = application.createDocument("EmployeeChart");
                parameters.setValue("ChartAction", "PerformCalendarOverviewChart_CombinedAbsences");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(team, true);
                parameters.setValue("WithImage", true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new CalendarOverviewChart_CombinedAbsences(application);
            }

            break;
            case 6: { // GanttTable
                parameters = application.createDocument("GanttChart");
                parameters.setValue("ChartAction", "GanttTable");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                // The Gantt table uses the configured display when one exists, otherwise "CSV",
                // and ignores the dialog's Display.
                if (oldConfig != null && oldConfig.hasValue("ChartGanttDelta_Display")) {
                    parameters.setValue("Display", oldConfig.getValue("ChartGanttDelta_Display"));
                } else {
                    parameters.setValue("Display", "CSV");
                }
                chart = new GanttTable(application);
            }

            break;
            case 7: { // EVA
                parameters = application.createDocument("EarnedValue");
                parameters.setValue("ChartAction", "EVA");

                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("IncludeParentProject", new Value(true));

                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new EarnedValueChart(application);
            }
            break;
            case 11: { // PROJECT_OVERVIEW
                parameters = application.createDocument("ProjectChart");
                parameters.setValue("ChartAction", "PerformProjectOverview");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", false);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new ProjectOverview(
                        application);
            }

            break;
            case 12: { // Project_Delta
                parameters = application.createDocument("ProjectChart");
                parameters.setValue("ChartAction", "PerformProjectDelta");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", false);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new ProjectDelta(
                        application);
            }

            break;
            case 13: { // Job_Delta
                parameters = application.createDocument("ProjectChart");
                parameters.setValue("ChartAction", "PerformJobDelta");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", false);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                // Vorbelegung Job-Detail
                parameters.setValue("JobDetail", true);
                chart = new JobDelta(application);
            }
            break;
            case 14: { // Chart_MTA

                parameters = application.createDocument("ProjectChart");
                parameters.setValue("ChartAction", "PerformMTAChart");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new Chart_MTA(application);
            }
            break;
            case 15: { // Project_CompletionChart

                parameters = application.createDocument("ProjectChart");
                parameters.setValue("ChartAction", "PerformCompletionChart");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new ProjectCompletionChart(application);
            }
            break;
            case 16: { // EmployeeOccupation
                parameters = application.createDocument("ProjectChart");
                parameters.setValue("ChartAction", "PerformEmployeeOccupationChart2");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                // Vorbelegung Job-Detail
                parameters.setValue("JobDetail", configuration.getJobMode());
                chart = new EmployeeOccupation(application);
            }
            break;
            case 17: { // Utilization Chart

                parameters = application.createDocument("CapacityChart");
                parameters.setValue("ChartAction", "PerformUtilizationChart");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(team, true);
                parameters.setValue("WithImage", true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new UtilizationChart(application);
            }
            break;
            // Gantt opens its own view instead of producing a chart. Chart stays null, so the
            // execute block at the end is skipped. Both the success path and the catch end in
            // break. Without them, control would fall through into case 24 and build a
            // Job_Start_End chart as well.
            case 23: { // Gantt chart
                Set<Entity> changedEntities = new HashSet<Entity>();
                try {

                    DocumentLink configLink = new DocumentLink("Clients",
                            "ProjectPlanning", new Value("Chart"));
                    SimpleGanttConfiguration ganttConfig = GanttDialog.createGanttConfig(configLink, application);
                    ganttConfig.setComparator(GanttDialog
                            .createEntityComparator(projectDoc,
                                    application));
                    View ganttView = new GanttDialog(projectile, null, chartProject,
                            ganttConfig, changedEntities, null, true);
                    application.showView(ganttView, true);
                    break;
                } catch (Exception ex) {
                    application.log(ex);
                    break;
                }
            }
            case 24: { // Job_Start_End
                parameters = application.createDocument("ProjectChart");
                parameters.setValue("ChartAction", "PerformJobDelta");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", false);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                // Vorbelegung Job-Detail
                parameters.setValue("JobDetail", false);
                chart = new JobDelta(application);
            }
            break;
            case 25: { // EARNED_VALUE_COMPARE

                parameters = application.createDocument("EarnedValue");
                parameters.setValue("ChartAction", "EVA");

                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("IncludeParentProject", new Value(true));

                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);

                Document referenceBaseLine = null;
                if (application.getTemplate("PlanProject") != null
                        && application.getTemplate("PlanProject").hasValue(
                        "ValidRefPlanProject")) {

                    // Looks for a plan project marked as a valid reference whose baseline source
                    // is this project. It runs only if the PlanProject template has that field, so
                    // the query never names a missing field.
                    Query query = Query.create(false, "PlanProject");
                    query.add("ValidRefPlanProject", "=", new Value(true));
                    query.add("BaselineSource", "=", new Value(projectValue));
                    CollectionDocument refs = application.performQuery(query);
                    if (refs.getDocumentCount() > 0) {
                        // Only the first match is used when several plan projects are valid
                        // references for the same source. Which one comes first depends on the
                        // query's result order.
                        referenceBaseLine = refs.getDocument(0);
                    }
                }
                // With no template field or no matching baseline, this falls back to the plain
                // earned-value report. The break leaves the switch early, so the compare chart is
                // never created.
                if (referenceBaseLine == null) {
                    chart = new ReportEarnedValue(
                            application);
                    break;
                }
                // The baseline link goes after the project link in Inputdata, so the compare chart
                // receives the project first and the baseline second.
                inputData.add(referenceBaseLine.createDocumentLink());

                chart = new ReportEarnedValueCompare(application);
            }
            break;
            case 26: { // ReportTrackedTime
                parameters = application.createDocument("EmployeeChart");
                parameters.setValue("ChartAction", "PerformReport_DailyTrackedTime");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                if (reportSelection != null) {
                    parameters.setValue("ReportSelection", reportSelection);
                }

                chart = new Report_DailyTrackedTime(application);
            }
            break;
            case 27: { // ReportProjectMonthlyEfforts

                parameters = application.createDocument("ProjectChart");
                parameters.setValue("ChartAction", "PerformReportProjectMonthlyEfforts");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(projectValue);
                parameters.setValue("WithImage", true);
                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                chart = new ReportProjectMonthlyEfforts(application);
            }
            break;
            case 28: { // ReportDetailedEmployeeCapacity
                parameters = application.createDocument("CapacityChart");
                parameters.setValue("ChartAction", "PerformReportDetailedCapacity");
                ValueList inputData = parameters
                        .collectionValue("Inputdata");
                inputData.add(team, true);

                parameters.setValue("Start", start);
                parameters.setValue("End", end);
                parameters.setValue("Display", display);
                ValueList relevantProjectActivities = parameters
                        .collectionValue("RelevantProjectActivities");
                // Starts with the project's own activity value. When a dialog exists, the dialog's
                // selection replaces the whole field.
                relevantProjectActivities.add(project.getActive());
                if (dialog != null) {
                    parameters.setValue("DisplayCapacity",
                            dialog.getValue("DisplayCapacity"));
                    parameters.setValue("Period", dialog.getValue("Period"));
                    parameters.setValue("RelevantProjectActivities",
                            dialog.getValue("RelevantProjectActivities"));
                }
                chart = new ReportDetailedEmployeeCapacity(
                        application);
            }
            break;

        }
        if (chart != null) {
            DocumentBasedChartParameters chartParameters = new DocumentBasedChartParameters(
                    parameters);
            // The parameters document is passed as-is. When no case matched, chart stays null and
            // nothing is shown, so an unknown chartType is silently ignored.
            result = chart.execute(chartParameters, true);

            // An invalid result shows its error message in the current view instead of opening a
            // new view.
            if (result.getValid()) {
                application.showView(result.getView(), true);
            } else {
                application.getCurrentView().showMessage(
                        result.getErrorMessage().toString(application));
            }
        }

    }
}
