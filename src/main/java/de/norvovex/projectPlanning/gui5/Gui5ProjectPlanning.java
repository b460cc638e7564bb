package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.J;
import com.infodesire.v20.action.SimpleCallback;
import com.infodesire.v20.ajax.json.JSONArray;
import com.infodesire.v20.ajax.json.JSONException;
import com.infodesire.v20.ajax.json.JSONObject;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.pojo.Exclude;
import com.infodesire.v20.pojo.Pojos;
import com.infodesire.v20.userpref.UserPreferences;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.math.Quotient;
import com.infodesire.v20.util.range.SimpleRange;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import com.infodesire.bsm.api.document.SubType;
import com.infodesire.bsm.api.document.ValueType;
import com.infodesire.bsm.api.gui.FieldDescription;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.cgi.list.ColumnType;
import com.infodesire.v20.gui.cgi.list.EditorType;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.StringList;
import de.norvovex.calendar.Holiday;
import de.norvovex.gantt.Gantt;
import de.norvovex.gantt.chart.ProcessTimeLine;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.cache.EntityCache;
import java.awt.Color;
import java.util.Iterator;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.gui.gui5.protocol.Values;
import com.infodesire.v20.report.simple.SimpleReport;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import com.infodesire.v20.access.BsmAccessLogic;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.action.ActionString;
import com.infodesire.v20.gui.gui5.protocol.Action;
import com.infodesire.v20.gui.gui5.protocol.Menu;
import com.infodesire.v20.gui.gui5.protocol.Toolbar;
import com.infodesire.v20.gui.gui5.protocol.Xtype;
import com.infodesire.v20.locale.Phrase;
import de.norvovex.util.ProjectTemplate;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.protocol.Field;
import com.infodesire.v20.report.selection.ReportSelection;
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
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.ConfigurationUtils;
import de.norvovex.projectPlanning.GanttDialog;
import de.norvovex.projectPlanning.PlanViewConfiguration;
import java.io.IOException;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.report.OutputFormat;
import de.norvovex.projectCreation.ProjectCreationView;
import de.norvovex.projectCreation.ProjectTemplatesCreator;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.TreeMap;
import com.infodesire.v20.background.BackgroundUtils;
import com.infodesire.v20.background.Execution;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.SimpleCompoundComparable;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.MilestoneDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.CalculateTask;
import de.norvovex.projectPlanning.CalculationProtocol;
import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.gui.gui5.buffer.CommitBuffer;
import com.infodesire.v20.gui.gui5.buffer.CommitBufferEntry;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.views.VirtualProcesses;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.gui.gui5.protocol.Problem;
import com.infodesire.v20.document.format.ValueBasedFormat;
import de.norvovex.util.ProjectTimeSpanCheck;
/**
 * Project Planning
 *
 * Tree view that builds chart dialogs and runs the chosen project-planning chart for the project
 * of the current entry.
 */
public class Gui5ProjectPlanning extends TreeView {

    protected class JobTimeCalculation {

        /**
         * The value which is calculated
         */
        public DateTime calculatedEnd;

        /**
         * The calculated time
         */
        public double calculatedTime = 0;

        public JobTimeCalculation(Date end) {

            super();
            this.calculatedEnd = new DateTime(end);

        }
    }

    class Timing {

        protected int id;

        protected Integer realId;

        @Exclude
        public DocumentLink prevLink, nextLink;

        @Exclude
        public ProjectTiming entity;

        public DocumentLink ref;

        public Gui5Ref prev, next;

        public ProjectOrder type;

        public Integer buffer;

        public Boolean implicit;

        public Timing(Integer real, ProjectTiming nextEntity, Gui5EnabledView prevView,
                Gui5EnabledView nextView) {

            // Ids come from a counter for the whole view, starting at 1, so each timing created in
            // this view gets a distinct id.
            this.id = timingIdSeed++;
            this.realId = real;
            // A non-null real id marks the timing as implicit. Type and buffer are then left null,
            // and addSuccessor treats a null buffer as 0.
            this.implicit = real != null ? true : null;
            this.ref = getEntityLink(nextEntity);
            this.prevLink = prevView.getDocument().createDocumentLink().clean();
            this.nextLink = nextView.getDocument().createDocumentLink().clean();
            this.prev = prevView.getRef();
            this.next = nextView.getRef();
            // Only explicit timings keep the entity and derive order type and buffer from it.
            if (implicit == null) {
                this.entity = nextEntity;
                this.type = ProjectOrder.forText(entity.getProjectOrder());
                this.buffer = getBuffer();
            }
        }

        /**
         * Counts the calendar days needed after the predecessor to cover the
         * minimum time in working days.
         */
        public int getBuffer() {

            double firstDifference = 0;
            Entry view = (Entry) getView(prev);
            DateTime firstValue = view.getEnd().dateTimeValue();

            // For a milestone the start is the reference date instead of the end.
            if (view instanceof MilestoneEntry) {
                firstValue = view.getStart().dateTimeValue();
            }

            // A fractional minTime such as 1.5 still consumes a whole working day per step, so it
            // is rounded up to 2 working days. Zero or negative gives a buffer of 0.
            double days = entity.getMinTime();
            // Counts calendar days until minTime working days are covered, skipping weekend days
            // but still counting them in the result. Example: predecessor ends Friday, minTime 2
            // gives Sat, Sun, Mon, Tue, so the buffer is 4.
            while (days > 0) {
                firstValue.add(Calendar.DATE, 1);
                if (!DateUtils.isWeekend(firstValue)) {
                    days--;
                }
                firstDifference++;
            }

            return (int) firstDifference;
        }

        public void update() {

            fetchTimings();
        }

        @Override
        public String toString() {

            return Pojos.createJson(this).toString();
        }
    }

    class Zone {

        public Value start;

        public Value end;

        public String text;

        public String color;

        public String entry;

        @Override
        public String toString() {

            return Pojos.createJson(this).toString();
        }
    }

    class CalculationStep {

        private Gui5EnabledView view;

        private DateTime start, end;

        private List<Next> successors = new ArrayList<Next>();

        private boolean wasMoved = false;

        private class Next {

            int buffer;

            String type;

            CalculationStep step;
        }

        public CalculationStep(Gui5EnabledView view) {

            this.view = view;

            Value date = view.getFieldValue("start");
            this.start = J.notNull(date) ? date.dateTimeValue() : null;
            date = view.getFieldValue("end");
            // A missing end falls back to the start, as for milestones.
            this.end = J.notNull(date) ? date.dateTimeValue() : start;
        }

        private void addSuccessor(Timing timing, CalculationStep step) {

            Next successor = new Next();
            successor.step = step;
            successor.buffer = timing.buffer == null ? 0 : timing.buffer;
            successor.type = timing.type.getShort();
            successors.add(successor);
        }

        public void applyTiming(DateTime prev, String type, int buffer,
                SortedMap<DateTime, Document> projectsCache) {

            // A null type or a type ending in "s" aligns this step's start to the predecessor
            // date; otherwise its end is aligned.
            DateTime date = type == null || type.endsWith("s") ? start : end;
            // Offset in days from this step's anchor date to the predecessor date, plus the
            // buffer. It is 0 for a root step without a predecessor.
            int offset = (int) (prev == null ? 0 : date.daysUntil(prev) + buffer);

            // A step reached through several predecessors moves on its first visit and afterwards
            // only forward. A later positive offset still shifts it, so the latest constraint
            // wins.
            if (!wasMoved || offset > 0) {
                this.start.add(Calendar.DATE, offset);
                // The end is recomputed from the shifted start, because job effort and employee
                // availability can change the duration.
                this.end = calculateEnd(start, end, projectsCache);
                wasMoved = true;
            }

            // Successors are pushed recursively after this step settles. The successor type picks
            // whether the successor follows this step's start or end. A cycle in the successor
            // graph would recurse without end.
            for (Next next : successors) {
                CalculationStep step = next.step;
                step.applyTiming(next.type.startsWith("s") ? start : end, next.type,
                        next.buffer, projectsCache);
            }
        }

        private DateTime calculateEnd(DateTime start, DateTime end,
                SortedMap<DateTime, Document> projectsCache) {

            DateTime result = end;
            Entity entity = ((Entry) view).getEntity();
            // Only processes are recalculated, job by job in order. Each job's computed end
            // becomes the input end for the next. Other entities keep their end.
            if (entity instanceof de.norvovex.pmkernel.Process) {
                EntityList<Job> jobs = ((de.norvovex.pmkernel.Process) entity).getJobs();
                for (Job job : jobs) {
                    JobTimeCalculation calculation = calculateTime(job.getEmployee(), start.getTime(),
                            result.getTime(), job.getEstimatedTime(), projectsCache);
                    result = calculation.calculatedEnd;
                }
            }
            return result;
        }

    }

    class Period {

        private final DateTime date;

        private final double availableTime;

        private final double workload;

        private final Map<String, Double> plannings = new HashMap<>();

        protected Period(Employee emp, DateTime date) {

            super();

            this.date = date;


            Quotient load = null;
            // If workload is on, availability comes from the employee snapshot. If that fails or
            // yields nothing, the planned working time is used with a workload of 0.
            boolean withLoad = useWorkload();
            if (withLoad) {
                try {
                    EmployeeSnapshotImpl snapshot = new EmployeeSnapshotImpl(application
                            .load(new DocumentLink("Default", "Employee", new Value(emp.getId()))));
                    load = snapshot
                            .calculateWorkLoad(getProjectile(), date.getTime(), date.getTime(),
                                    ComputationCache.getInstance(application))
                            .getLoadQuotient();
                } catch (DataNotFoundException e) {
                    application.log(e);
                }
            }

            // The fallback has dividend 0, so toJSON reports load as null.
            if (!withLoad || load == null) {
                load = new Quotient(0.0,
                        emp.findPlannedWorkingTime(projectile, date.getTime(),
                                projectile.getComputationCache(), Employee.FindContract.ONLY_SUITABLE,
                                null));
            }

            this.availableTime = load.getDivisor();
            this.workload = load.getDividend();
        }

        public void reset() {

            plannings.clear();
        }

        public DateTime getDate() {

            return date;
        }

        public double getAvailableTime() {

            return availableTime;
        }

        public void setPlanning(String jobId, Double time) {

            // Null, zero or negative times delete the planning entry instead of storing it.
            if (time == null || time <= 0) {
                plannings.remove(jobId);
            } else {
                plannings.put(jobId, time);
            }
        }

        public String toJSON(String jobId) throws JSONException {

            JSONObject period = new JSONObject();
            Double value = plannings.get(jobId);
            period.put("value", value);
            // A zero workload is sent as null, not 0.
            period.put("load", workload > 0 ? workload : null);
            period.put("max", availableTime);
            return period.toString();
        }
    }

    class ValueChangeEvent extends Undo.Event {

        private Gui5EnabledView view;

        private String field;

        private Value oldValue, newValue;

        public ValueChangeEvent(Gui5EnabledView view, String field, Value oldValue, Value newValue) {

            super();

            this.view = view;
            this.field = field;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        void undo() {

            view.setFieldValue(field, oldValue);
        }

        @Override
        void redo() {

            view.setFieldValue(field, newValue);
        }

        @Override
        String debug() {

            return "'" + view.getRef() + "' " + field + " changed: '" + oldValue + "' > '"
                    + newValue + "'";
        }
    }

    class RemoveEvent extends Undo.Event {

        private Gui5EnabledView parentView;

        private Gui5EnabledView view;

        public RemoveEvent(Gui5EnabledView view, Gui5EnabledView parent) {

            this.view = view;
            this.parentView = parent;
        }

        @Override
        void undo() {

            // Undoing a removal re-adds the view under its parent and then restores it before
            // reloading, as redo of an add does.
            addEntry(parentView, view);
            restoreEntry(view);
            reload(parentView);
        }

        @Override
        void redo() {

            removeEntry(view, parentView);
            reload(parentView);
        }

        @Override
        String debug() {

            return "'" + view.getRef() + "' removed from '" + parentView.getRef() + "'";
        }
    }

    class AddEvent extends Undo.Event {

        private Gui5EnabledView parentView;

        private Gui5EnabledView view;

        public AddEvent(Gui5EnabledView view, Gui5EnabledView parent) {

            this.view = view;
            this.parentView = parent;
        }

        @Override
        void undo() {

            removeEntry(view, parentView);
            reload(parentView);
        }

        @Override
        void redo() {

            addEntry(parentView, view);
            restoreEntry(view);
            reload(parentView);
        }

        @Override
        String debug() {

            return "'" + view.getRef() + "' added to '" + parentView.getRef() + "'";
        }
    }

    class MoveEvent extends Undo.Event {

        private Gui5Ref entry;

        private Gui5Ref oldParent, newParent;

        private int oldIndex, newIndex;

        public MoveEvent(Gui5Ref entry, Gui5Ref oldParent, Gui5Ref newParent, int oldIndex,
                int newIndex) {

            super();

            this.entry = entry;
            this.oldParent = oldParent;
            this.newParent = newParent;
            this.oldIndex = oldIndex;
            this.newIndex = newIndex;
        }

        @Override
        void undo() {

            // Undo moves the entry back from the new parent to the old index. Redo repeats the
            // move to the new index. Both run in the current transaction of the application.
            moveEntry(entry, newParent, oldParent, oldIndex,
                    ((Gui5Application) application).getCurrentTransaction());
        }

        @Override
        void redo() {

            moveEntry(entry, oldParent, newParent, newIndex,
                    ((Gui5Application) application).getCurrentTransaction());
        }

        @Override
        String debug() {

            return "'" + entry + "' moved from '" + oldParent + "' " + oldIndex + " to '"
                    + newParent + "' " + newIndex;
        }
    }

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

            return this.category + "." + this.name;
        }

        public static boolean isEmployeeOption(String option) {

            // True for the options that show employee rows: abstract, suitable and workload.
            return option != null && (option.equals(MenuOption.ShowAbstractEmployees.getOption())
                    || option.equals(MenuOption.ShowSuitableEmployees.getOption())
                    || option.equals(MenuOption.ShowWorkload.getOption()));
        }
    }

    private enum PeriodMode {

        /**
         * The caption is a numeric code and not display text.
         */
        Day("day", "1"),
        Week("week", "2"),
        Month("month", "3"),
        Quarter("quarter", "4"),
        Year("year", "5");

        String name;

        String caption;

        PeriodMode(String name, String caption) {

            this.name = name;
            this.caption = caption;
        }
    }

    private class RemoveCallback implements SimpleCallback {

        private ValueList selection;

        public RemoveCallback(ValueList selection) {

            super();

            this.selection = selection;
        }

        @Override
        public void callback(String value) {

            removeSelection(selection);
        }

    }

    private class ReloadCallback implements SimpleCallback {

        private Gui5EnabledView parent;

        public ReloadCallback(Gui5EnabledView parent) {

            super();

            this.parent = parent;
        }

        @Override
        public void callback(String value) {

            load(parent.getDocument());
            afterEntryReload(parent);
            setExpanded(parent.getRef(), true, true);
        }

    }

    /**
     * Orders tree children by type, in the order Project, Process, Job, Milestone, and other types
     * last. It then orders by number, using ProcessNumber for processes. Types missing from this
     * list that differ from each other fall through to the number comparison.
     */
    private class NumberComparator implements Comparator<Value> {

        @Override
        public int compare(Value v1, Value v2) {

            // null values sort first, then by type, then by number

            if (v1.isNull()) {
                if (v2.isNull()) {
                    return 0;
                }

                return -1;
            } else {
                if (v2.isNull()) {
                    return 1;
                }
            }

            // Both values must hold document links. Non-null values of another kind are not
            // handled here.
            DocumentLink link1 = v1.documentLinkValue();
            DocumentLink link2 = v2.documentLinkValue();
            String type1 = link1.getType();
            String type2 = link2.getType();

            if (!type1.equals(type2)) {
                if (type1.equals("Project")) {
                    return -1;
                } else if (type2.equals("Project")) {
                    return 1;
                } else if (type1.equals("Process")) {
                    return -1;
                } else if (type2.equals("Process")) {
                    return 1;
                } else if (type1.equals("Job")) {
                    return -1;
                } else if (type2.equals("Job")) {
                    return 1;
                } else if (type1.equals("Milestone")) {
                    return -1;
                } else if (type2.equals("Milestone")) {
                    return 1;
                }
            }

            String number1 = null;
            String number2 = null;

            // If either document cannot be loaded, its number stays null and StringUtils.compare
            // decides the order.
            try {
                Document doc1 = application.load(link1);
                Document doc2 = application.load(link2);

                if (type1.equals("Process")) {
                    number1 = doc1.stringValue("ProcessNumber");
                } else {
                    number1 = doc1.stringValue("Number");
                }

                if (type2.equals("Process")) {
                    number2 = doc2.stringValue("ProcessNumber");
                } else {
                    number2 = doc2.stringValue("Number");
                }
            } catch (DataNotFoundException ex) {
            }

            return StringUtils.compare(number1, number2, true, true, true, true, null);
        }

    }

    public static List<String> createCustomOrder(Document project, Application application) {

        UserPreferences userPrefs = application.getUserPreferences();
        String useDefaultOrder = "projectile.projectTable.config.menu.sorted";
        Value value = userPrefs.get(useDefaultOrder);
        // A missing preference or true means the default order, so null is returned. Only an
        // explicit false builds a custom order.
        if (value == null || value.booleanValue()) {
            return null;
        } else {
            return createFlatStructure(project, application);
        }
    }

    /**
     * Depth-first preorder list of the first key of each document link: first the document, then
     * each child subtree in sorted order.
     */
    private static List<String> createFlatStructure(Document document,
            Application application) {

        List<String> flat = new ArrayList<String>();
        flat.add(document.createDocumentLink().getKey(0));
        ValueList children = getSortedChildren(document, application);
        for (Value value : children) {
            try {
                Document child = application.load(value.documentLinkValue());
                flat.addAll(createFlatStructure(child, application));
            } catch (DataNotFoundException ex) {
                /* Ignore children that cannot be loaded */
            }
        }

        return flat;
    }


    private static ValueList getSortedChildren(Document document, Application application) {

        DocumentLink link = document.createDocumentLink();
        ValueList children = new ValueList();

        String type = document.getType();
        if (type.equals("Project")) {
            children.addAll(document.collectionValue("Processes"));
            children.addAll(document.collectionValue("Milestones"));
            children.addAll(document.collectionValue("Subprojects"));
        } else if (type.equals("Process")) {
            children.addAll(document.collectionValue("Jobs"));
        }

        UserPreferences userPrefs = application.getUserPreferences();
        // A stored JSON array of keys gives the preferred child order.
        String structure = userPrefs.get(link, "projectile.projectTable.order");

        if (structure != null) {
            ValueList order = null;
            try {
                order = new ValueList();
                JSONArray array = new JSONArray(structure);
                for (int i = 0; i < array.length(); i++) {
                    String element = array.getString(i);
                    order.add(new Value(element, (byte) 8));
                }
            } catch (JSONException ex) {
            }

            if (order != null && !order.isEmpty()) {
                ValueList sorted = new ValueList();
                ValueList unsorted = new ValueList(children);
                // Listed children come first in the stored order. Keys not found among the
                // children are skipped, and children not listed follow in their original order.
                for (int i = 0; i < order.size(); i++) {
                    Value element = order.get(i);
                    int idx = unsorted.find(element);
                    if (idx > -1) {
                        sorted.add(unsorted.remove(idx));
                    }
                }

                sorted.addAll(unsorted);
                return sorted;
            }
        }

        return children;
    }

    private Map<String, Map<DateTime, Period>> periods = new HashMap<>();

    /**
     * Periods are cached per employee id and date, so the costly workload calculation runs once
     * per day and employee. The cache is never cleared here. Period.reset only clears plannings.
     */
    public Period getPeriod(Employee employee, DateTime date) {

        String empId = employee.getId();
        Map<DateTime, Period> dates = periods.get(empId);
        if (dates == null) {
            periods.put(empId, dates = new HashMap<>());
        }

        Period period = dates.get(date);
        if (period == null) {
            dates.put(date, period = new Period(employee, date));
        }

        return period;
    }

    public static Gui5Ref REF = new Gui5Ref("ProjectPlanning");

    private int timingIdSeed = 1;

    private int predecessorIndexSeed = 1;

    /**
     * Maps an index text (digits only) to its row, used to resolve the predecessor text.
     */
    private Map<String, Entry> preIndexMap = new HashMap<>();

    /**
     * Keyed by the successor ref, then by the predecessor ref, so each pair holds at most one
     * timing.
     */
    private Map<Gui5Ref, Map<Gui5Ref, Timing>> timings = new HashMap<>();

    private Map<Gui5Ref, Map<Gui5Ref, Timing>> removedTimings = new HashMap<>();

    private List<String> ignoreFields = new ArrayList<>();

    private Projectile projectile;

    private Document oldConfig;

    private Config config;

    private NumberComparator comparator;

    private Undo undo;

    private TimePeriod rangeLoaded;

    private static final byte DEFAULT = 0, CALCULATION = 1;

    private byte saveMode = DEFAULT;

    private enum CheckTimeMode {

        ShowDialog, ChangeEnd, ChangeTime, Ignore

    }

    private CheckTimeMode checkTimeMode = CheckTimeMode.ShowDialog;

    private int viewMode = 0;

    private Set<String> specialFields = new HashSet<>();

    private Map<Gui5Ref, Set<String>> dirtyFields = new HashMap<>();

    private Map<Gui5Ref, Boolean> expandedCache = new HashMap<>();

    private Map<Gui5Ref, SimpleRange<Value>> timeSpanCache = new HashMap<>();

    private SimpleColumnConfig columnConfig;


	public Gui5ProjectPlanning( Gui5Application application, Document... projects )
	{
		// The projects array must not be empty; the first project provides the ref of this view.
		super( application, new Gui5Ref( REF.getEntity(), projects[0] ),
		       "ID", "projectile.projectTable.", projects );

		setRefPrefix( "PP/" );

		setType( "p-projectplanning" );
		setJavascriptBaseClass( "projectile.pp.ProjectPlanning" );
		setIcon( "projectplanning" );
		setRecreatable( true );

		setActionListener( new ActionListenerHelper( this ) );

		projectile = (Projectile) application.getComponentOfType( Projectile.class );
		oldConfig = projectile.getCustomization( "ProjectPlanning" );
		undo = new Undo();

		config = new Config( application );
		if ( config.getNumberSorting() )
		{
			comparator = new NumberComparator();
		}

		String caption = application.getCaption( "Document", "ProjectPlanning" );
		DateTime minStart = null;
		DateTime maxEnd = null;

		// Every project needs both planning dates; the loop widens the range to the earliest start
		// and the latest end.
		for ( Document project : projects )
		{
			caption += " " + application.getCaption( project.createDocumentLink(), false );

			DateTime start = project.dateValue( "ProjectBeginDatePlanning" );
			DateTime end = project.dateValue( "ProjectEndDatePlanning" );

			if ( minStart == null || start.compare( minStart ) < 0 )
			{
				minStart = start;
			}
			if ( maxEnd == null || end.compare( maxEnd ) > 0 )
			{
				maxEnd = end;
			}
		}

		setCaption( caption );

		boolean isPeriodic = isUserPrefConfig( "mode", "periodic", false );

		// The range is padded on both sides of the projects' planned span before it is stored in
		// the tree field.
		minStart.add( 6, -2 );
		maxEnd.add( 6, 3 );

		// Tree field values are set up before fetchColumnConfig, which reads the duration format
		// stored here.
		getDocument().set( treeFieldName, new Value( (byte) 7 ) );
		getDocument().set( treeFieldName + "_start", new Value( minStart, (byte) 4 ) );
		getDocument().set( treeFieldName + "_end", new Value( maxEnd, (byte) 4 ) );
		getDocument().set( treeFieldName + "_daywidth", new Value( 10 ) );
		getDocument().addValue( treeFieldName + "_timings", (byte) 7 );
		// Fields in specialFields are kept apart from the ordinary row values.
		specialFields.add( treeFieldName + "_timings" );

		getDocument().addValue( treeFieldName + "_zones", (byte) 7 );
		specialFields.add( treeFieldName + "_zones" );

		getDocument().addValue( treeFieldName + "_modeperiodic", new Value( isPeriodic ) );

		ValueList formatCollection = application.getCollectionManager().getCollection(
				"Gui5ProjectPlanning_DurationFormat" );
		// The shared collection is cleared first so repeated opens do not add the options twice;
		// option 4 is offered only with person-month support.
		formatCollection.clear();
		formatCollection.add( "0" );
		formatCollection.add( "2" );

		if ( config.getPersonMonth() ) {
			formatCollection.add( "4" );
		}
		String fieldName = treeFieldName + "_durationFormat";

		String format = getUserPref( null, "durationFormat" );
		// Without a stored preference the duration format defaults to "2", the days format in
		// getColumnConfig.
		if ( format == null ) {
			format = "2";
		}
		
		getDocument().addValue(fieldName, format);
		getDocument().setProperty( fieldName, "Null", false );
		getDocument().setProperty( fieldName, "CaptionsCategory", "Value.ProjectPlanning.DurationFormat" );
		getDocument().setProperty( fieldName, "Collection", "Gui5ProjectPlanning_DurationFormat" );

		String viewModePref = getUserPref( null, "_config_viewMode" );
		// A stored user preference for the view mode wins over the configured one and is written
		// back into the config.
		if ( viewModePref != null ) {
			viewMode = Value.toInt( viewModePref );
			config.setViewMode( viewMode );
		} else {
			viewMode = config.getViewMode();
		}

		updateStateId( viewMode, isPeriodic );

		fetchColumnConfig();

		// These row fields are managed by the view itself and are ignored when value lists are
		// compared.
		ignoreFields.add( "type" );
		ignoreFields.add( "link" );
		ignoreFields.add( "pre" );
		ignoreFields.add( "preIdx" );
		ignoreFields.add( "Number" );

		// Loading comes last because it needs the column config and the tree field values set
		// above.
		load( getDocument() );
	}

	public Projectile getProjectile()
	{
		return projectile;
	}

	/**
	 * @return the undo
	 */
	public Undo getUndo()
	{
		return undo;
	}

	private void setMode( byte mode )
	{
		this.saveMode = mode;
	}

	private void updateStateId( int viewMode, boolean isPeriodic ) {
		// The state id differs per view mode and periodic mode, so each combination keeps its own
		// tree state.
		String stateId = "gui_tree_projectplanning_" + viewMode;
		if ( isPeriodic ) {
			stateId += "_periodic";
		}
		getDocument().setProperty( treeFieldName, "StateId", stateId );
	}

	private void fetchColumnConfig()
	{
		ValueFormatContainer valueFormatContainer = (ValueFormatContainer) application.getComponentOfType( ValueFormatContainer.class );
		DocumentTemplate[] templates =
				new DocumentTemplate[] {application.getTemplate( "Project" ),
		                                application.getTemplate( "Job" ),
		                                application.getTemplate( "Process" ),
		                                application.getTemplate( "Milestone" ),
		                                new DocumentBasedTemplate(
		                                		new JobEntry( new Document( application ), this ).getNonPersistentDocument(),
		                                                          null, false )};
		String durationFormat = getDocument().getValue( treeFieldName + "_durationFormat" ).stringValue();
		columnConfig = new SimpleColumnConfig( application );
		for ( Config.Column column : config.getColumns() )
		{
			DocumentTemplate template = null;
			DocumentField field = null;
			ValueBasedFormats valueBasedFormats = null;
			String name = column.field;
			// Templates are searched in order and the first one that has the field wins; the last
			// template is built from a job entry for fields that exist only in the planning view.
			if( showColumn( name ) ) {
				for ( int i = 0; field == null && i < templates.length; i++ )
				{
					template = templates[i];
					field = template.getField( name );
				}

				if ( field != null )
				{
					valueBasedFormats =
							valueFormatContainer.getVisualFormat(
									application, template, field.getName() );
					// A found field's type overrides the type set in the config.
					column.type = field.getType();
				}

				ListColumn listColumn = getColumnConfig( column, field, valueBasedFormats, durationFormat );
				columnConfig.add( listColumn );
			}
		}
		FieldComponent cmp = addField( new Geometry(), treeFieldName );
		cmp.setColumnConfig( columnConfig );
	}

	private ListColumn getColumnConfig(
		Config.Column col,
		DocumentField field,
		ValueBasedFormats valueBasedFormats,
		String durationFormat  )
	{
		String name = col.field;

		LocalizedString caption = null;
		ValueFormat valueFormat = null;
		boolean showSum = false;
		ValueType valueType = null;
		EditorType editorType = EditorType.None;

		FieldDescription fieldDescription = new FieldDescription();
		fieldDescription.setName( name );

		if ( col.type != null )
		{
			valueType = ValueType.forLegacy( col.type );
			editorType = EditorType.forType( ValueType.forLegacy( col.type ) );
		}

		// A template field takes precedence over the config type for value type, editor and
		// caption.
		if ( field != null )
		{
			valueType = ValueType.forLegacy( field.getType() );
			caption = field.getCaption();
			valueFormat = field;

			if ( field.getType() == 8 )
			{
				editorType = EditorType.DocumentLink;
				if ( field.hasValueSelection() )
				{
					String allowedDocumentType = field.getAllowedDocumentType();
					if ( allowedDocumentType != null )
					{
						String datastore = "Default";
						// An allowed type of the form "store.Type" names its datastore; without a
						// dot "Default" is used.
						if ( allowedDocumentType.indexOf( '.' ) != -1 )
						{
							datastore = J.beforeFirst( allowedDocumentType, "." );
							allowedDocumentType = J.afterFirst( allowedDocumentType, "." );
						}
						fieldDescription.setStateId( "gui_options_" + datastore + "_" + allowedDocumentType );
					}
				}
			}
			else
			{
				editorType = EditorType.forField( field, true );
			}

			Value subType = field.getProperty( "SubType" );
			if ( subType != null && subType.stringValue().equals( "DURATION" ) )
			{
				fieldDescription.setSubType( SubType.DURATION );
				// A null format shows days, the same as the default "2"; "0" shows hours and "4"
				// months with two decimals.
				fieldDescription.setShowDays( durationFormat == null || durationFormat.equals( "2" ) );
				fieldDescription.setShowHours( durationFormat != null && durationFormat.equals( "0" ) );
				fieldDescription.setShowMonths( durationFormat != null && durationFormat.equals( "4" ) );

				if ( fieldDescription.showMonths() )
					fieldDescription.setPrecision( 2 );

				// Hours per day come from the standard calendar when configured, otherwise from
				// the user's setting.
				if ( config.getUseStandardCalendar() )
				{
					fieldDescription.setHoursPerDay( projectile.getStandardCalendar().getWorkingHoursDay() );
				}
				else
				{
					fieldDescription.setHoursPerDay( application.getUserHoursPerDay() );
				}
			}

		}

		// A configured caption replaces the field caption; with neither, the column caption comes
		// from a null name.
		if ( col.caption != null || caption == null )
		{
			caption = Loc.name( col.caption );
		}

		fieldDescription.setValueType( valueType );

		ListColumn column = new ListColumn( name, caption, null, valueFormat, valueBasedFormats,
		                                    ColumnType.VALUE, null, showSum, editorType, null );
		column.setSortable( config.getColumnsSortable() );
		column.setVisible( !col.hidden );
		column.setHideable( col.hideable );
		column.setFieldDescription( fieldDescription );
		return column;
	}

	public boolean hasColumn( String name )
	{
		// False before the column config is built as well as for unknown columns.
		return columnConfig != null && columnConfig.getColumn( name ) != null;
	}

	private boolean showColumn( String name )
	{
		// Only the "planned" column depends on the detail plan mode; every other column is always
		// shown.
		if ( !"planned".equals( name ) )
		{
			return true;
		}

		DetailPlanMode showDetailPlan = config.getDetailPlanMode();
		if ( showDetailPlan == DetailPlanMode.Always )
		{
			return true;
		}
		else if ( showDetailPlan == DetailPlanMode.Never )
		{
			return false;
		}

		// In the remaining mode the column shows only when the configured mode matches the current
		// periodic or Gantt display.
		if ( isPeriodicMode() )
		{
			return showDetailPlan == DetailPlanMode.Periodic ? true : false;
		}
		else
		{
			return showDetailPlan == DetailPlanMode.Gantt ? true : false;
		}
	}

	protected void load( Document document )
	{
		// Undo is suspended so the field changes made while loading are not recorded as user
		// actions.
		undo.suspend();

		// A pending save mode of 1 is reset before reloading.
		if ( saveMode == 1 )
		{
			setMode( (byte) 0 );
		}

		load( document, (byte) 2 );

		// Timings load after the rows, because they look up views by ref and read their "preIdx".
		loadTimings();

		loadZones();

		loadTrackedTime();

		loadPlannedTime();

		undo.resume();
	}

	private void loadZones()
	{
		DateTime start = getDocument().dateValue( treeFieldName + "_start" );
		DateTime end = getDocument().dateValue( treeFieldName + "_end" );

		// Zones are rebuilt only when the visible range grows beyond what was loaded; scrolling
		// inside the loaded range reuses them.
		if ( rangeLoaded == null
		     || start.compare( rangeLoaded.getStart() ) < 0
		     || end.compare( rangeLoaded.getEnd() ) > 0 )
		{
			Date startDate = start.getTime();
			Date endDate = end.getTime();
			List<Zone> zones = new ArrayList<Zone>();

			zones.addAll( getWeekend( startDate, endDate ) );

			zones.addAll( getHoliday( startDate, endDate ) );

			zones.addAll( getAbsences( startDate, endDate ) );

			ValueList jsonZones = new ValueList();
			for ( Zone zone : zones )
			{
				jsonZones.add( new Value( zone.toString() ) );
			}
			getDocument().set( treeFieldName + "_zones", jsonZones );

			// Remembers the range the zones cover so the check above can skip reloading.
			rangeLoaded = new TimePeriod( start, end );
		}

	}

	private List<Zone> getWeekend( Date start, Date end )
	{
		List<Zone> zones = new ArrayList<Zone>();

		Iterator<Date> iterator = DateUtils.dates( start, end ).iterator();
		for ( ; iterator.hasNext() ; )
		{
			Date date = iterator.next();

			DateTime dateTime = new DateTime( date );
			// day of week: 7 = saturday, 1 = sunday
			if ( dateTime.get( 7 ) == 7 )
			{
				Zone zone = new Zone();
				zone.start = new Value( dateTime, (byte) 4 );

				// A Saturday zone consumes the next date as its end, so a full weekend gives one
				// zone; a Sunday is only reached on its own when the range starts on it.
				if ( iterator.hasNext() )
				{
					zone.end = new Value( new DateTime( iterator.next() ), (byte) 4 );
				}
				zones.add( zone );
			}
			else if ( dateTime.get( 7 ) == 1 )
			{
				Zone zone = new Zone();
				zone.start = new Value( dateTime, (byte) 4 );
				zones.add( zone );
			}
		}

		return zones;
	}

	private List<Zone> getHoliday( Date start, Date end )
	{
		List<Zone> zones = new ArrayList<Zone>();

		Query query = Query.create( false, "Holyday" );
		// Only holidays of the standard branch whose begin date lies in the range are shown.
		query.add( Query.exp( "Filiale", "=", new Value( projectile.getStandardFiliale() ) ) ); //$NON-NLS-1$
		query.add( Query.exp( "DateBegin", ">=", new Value( start ) ) ); //$NON-NLS-1$
		query.add( Query.exp( "DateBegin", "<=", new Value( end ) ) ); //$NON-NLS-1$
		CollectionDocument result = application.perform( query );

		for ( Document document : result )
		{
			Holiday holiday = new Holiday( document );

			Zone zone = new Zone();
			zone.start = new Value( holiday.getDate() );
			zone.text = holiday.getDescription();

			Color color = Gantt.HOLIDAY_COLOR;
			// Mode 1 marks a half holiday and gets its own color.
			if ( holiday.getMode() == 1 )
			{
				color = Gantt.HALF_HOLIDAY_COLOR;
			}
			zone.color = "#" + Value.toHex( color );

			zones.add( zone );
		}

		return zones;
	}

	private List<Zone> getAbsences( Date start, Date end )
	{
		List<Zone> zones = new ArrayList<Zone>();
		// The user's menu preference overrides the configured default for hiding absences.
		boolean hideAbsences = isUserPrefConfig( "menu", "hideAbsences", config.getHideAbsences() );
		if ( hideAbsences )
		{
			return zones;
		}

		Employee currentEmployee = projectile.getCurrentEmployee();
		boolean absencesManager = false;
		boolean absencesTeam = false;
		boolean absencesCaption = false;

		absencesManager = config.getAbsencesManager();
		absencesTeam = config.getAbsencesTeam();
		absencesCaption = config.getAbsencesCaption();

		Project project = (Project) ( getProject().getEntity() );
		EntityList<Employee> employees = project.getProjectTeam();
		for ( Employee employee : employees )
		{
			DateList<WorkingTime> absences = employee.findAbsences( start, end );

			for ( Iterator<WorkingTime> iterator = absences.values().iterator(); iterator.hasNext(); )
			{
				WorkingTime absence = iterator.next();
				WorkingTimeMode mode = absence.getMode();
				Value date = new Value( new DateTime( absence.getDate() ), (byte) 4 );

				for ( Gui5EnabledView view : getViewList() )
				{
					// Rows not yet persisted have no entity in the store and get no absence zones.
					if ( view.getDocument().getChangeState().notPersistent() )
					{
						continue;
					}

					Entry entry = (Entry) view;

					Job job = null;
					if ( entry instanceof ProcessEntry )
					{
						de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entry.getEntity();
						// A process shows an absence only when it has exactly one job, since only
						// then is there a single employee to match.
						if ( process.getJobs().size() == 1 )
						{
							job = (Job) process.getJobs().get( 0 );
						}
					}
					else if ( entry instanceof JobEntry )
					{
						job = (Job) entry.getEntity();
					}
					else
					{
						continue;
					}

					if ( job != null && employee.equals( job.getEmployee() ) )
					{
						if ( job.getProject() == null )
						{
							// A job without a project is logged and skipped, since the manager and
							// team checks need its project.
							application.log( "job without project detected: " + job );
							continue;
						}

						EntityList<Employee> projectManagers = job.getProject().getProjectManagers();
						EntityList<Employee> projectTeam = job.getProject().getProjectTeam();
						// With the manager or team option on, absences are shown only to users who
						// are managers or team members of the job's project.
						if ( ( absencesManager && !projectManagers.contains( currentEmployee ) ) || ( absencesTeam && !projectTeam.contains( currentEmployee ) ) )
						{
							continue;
						}

						Zone zone = new Zone();
						zone.start = date;
						zone.entry = view.getRef().toString();

						if ( absencesCaption )
						{
							zone.text = absence.getCaption( false );
						}
						else
						{
							zone.text = Loc.name( "Away" ).toString( application );
						}

						Color color = ProcessTimeLine.getValueBasedAbsenceColor( absence, projectile );
						// Half-day absences use the partial color regardless of the value-based
						// color.
						if ( mode == WorkingTimeMode.HALF_DAY )
						{
							color = Gantt.PARTIAL_ABSENCE_COLOR;
						}
						zone.color = "#" + Value.toHex( color );

						zones.add( zone );
					}
				}
			}
		}
		return zones;
	}

	private void loadTimings()
	{
		// Timings are rebuilt from scratch; a shared cache avoids loading the same entities once
		// per row.
		timings.clear();
		EntityCache cache = new EntityCache();
		for ( Gui5EnabledView view : getViewList() )
		{
			Entity entity = ( (Entry) view ).getEntity();
			if ( entity instanceof Linkable )
			{
				addTimings( ( (Linkable) entity ).getIncomingTimings( cache ) );
			}
		}
		fetchPredecessors();
		fetchTimings();
	}

	private void fetchPredecessors()
	{
		// Removed timings are included so a row whose last predecessor was removed still gets its
		// "pre" text reset to empty.
		Set<Gui5Ref> nextRefs =
				new HashSet<Gui5Ref>( removedTimings.size() + timings.size() );

		nextRefs.addAll( removedTimings.keySet() );
		nextRefs.addAll( timings.keySet() );

		for ( Gui5Ref next : nextRefs )
		{
			Gui5EnabledView view = getView( next );
			if ( view != null )
			{
				StringList prevs = new StringList( ", " );
				Map<Gui5Ref, Timing> map = timings.get( next );
				if ( map != null )
				{
					for ( Timing timing : map.values() )
					{
						Gui5EnabledView prev = getView( timing.prev );
						// End-start is the default link type and is shown as the bare index; other
						// types append their caption, e.g. "3" versus "3" plus the start-start
						// caption.
						String type = timing.type == ProjectOrder.EndStart ? "" : timing.type.getCaption( application );
						prevs.add( prev.getFieldValue( "preIdx" ).stringValue() + type );
					}
				}

				view.setFieldValue( "pre", new Value( prevs.toString() ) );
				// Marked unchanged because this text is derived from the timings, not an edit to
				// be saved.
				view.getFieldValue( "pre" ).setUnchanged();
			}
		}
	}

	private void fetchTimings()
	{
		ValueList value = new ValueList();
		for ( Map<Gui5Ref, Timing> list : timings.values() )
		{
			for ( Timing timing : list.values() )
			{
				Gui5EnabledView next = getVisible( timing.next );
				Gui5EnabledView prev = getVisible( timing.prev );

				// Only when an end sits under a collapsed node is the timing redrawn between the
				// visible ancestors; if both ends fold into the same ancestor it would link a row
				// to itself, so it is dropped.
				if ( next != null || prev != null )
				{
					if ( J.equal( next, prev ) )
					{
						timing = null;
					}
					else
					{
						// A missing visible ancestor falls back to the real view, so an end that
						// is not hidden keeps its own row.
						timing =
								new Timing( Integer.valueOf( timing.id ),
								            timing.entity,
								            (Gui5EnabledView) J.onNull( prev, getView( timing.prev ) ),
								            (Gui5EnabledView) J.onNull( next, getView( timing.next ) ) );
					}
				}

				if ( timing != null )
				{
					value.add( new Value( timing.toString() ), (byte) 1 );
				}
			}
		}
		setFieldValue( treeFieldName + "_timings", new Value( value ) );
	}

	/**
	 * Returns the topmost collapsed ancestor of the given ref, or null if all ancestors are expanded.
	 */
	private Gui5EnabledView getVisible( Gui5Ref ref )
	{
		List<Gui5EnabledView> parents = new ArrayList<Gui5EnabledView>();

		Gui5EnabledView parent;
		while ( ( parent = getParentView( ref ) ) != null )
		{
			parents.add( parent );
			ref = parent.getRef();
		}

		// The null entry makes the loop below look up the root structure for the outermost
		// ancestor.
		parents.add( null );

		// Walks from the root down: index i is an ancestor and i-1 its child, so the first
		// collapsed node found is the topmost one; the null added last stands for the root level.
		for ( int i = parents.size() - 1; i > 0; --i )
		{
			Gui5EnabledView view = parents.get( i );
			parent = parents.get( i - 1 );

			for ( StructureInfo info : getStructure( view != null ? view.getRef() : null ) )
			{
				if ( info.getRef().equals( parent.getRef() ) )
				{
					if ( !info.getExpanded() )
					{
						return parent;
					}
					else
					{
						break;
					}
				}
			}
		}
		return null;
	}

	private void addTimings( EntityList<ProjectTiming> list )
	{
		for ( ProjectTiming timing : list )
		{
			addTiming( timing );
		}
	}

	/**
	 * Adds the timing without explicit predecessor and successor views.
	 */
	private Timing addTiming( ProjectTiming timing )
	{
		return addTiming( timing, null, null );
	}
  private SimpleReport lastLog;

  /**
   * When either ref is missing, both are derived from the timing's source and target; if either
   * row is not shown, nothing is stored and null is returned.
   */
  private Timing addTiming( ProjectTiming projectTiming, Gui5Ref prevRef, Gui5Ref nextRef ) {

    if( prevRef == null || nextRef == null ) {
      prevRef = getRef( getEntityLink( projectTiming.getSource() ) );
      nextRef = getRef( getEntityLink( projectTiming.getTarget() ) );
    }

    Entry prevView = (Entry)getView( prevRef );
    Entry nextView = (Entry)getView( nextRef );
    Timing timing = null;

    if( prevView != null && nextView != null ) {

      timing = new Timing( null, projectTiming, prevView, nextView );

      Map<Gui5Ref, Timing> preMap = timings.get( nextRef );

      if( preMap == null ) {

        preMap = new HashMap<>();
        timings.put( nextRef, preMap );
      }

      preMap.put( prevRef, timing );
    }

    return timing;
  }

  /**
   * Returns false when linking preRef as a predecessor of ref would close a cycle, walking
   * predecessor maps back from preRef until ref or an already visited ref turns up.
   */
  private boolean checkTiming( Gui5Ref ref, Gui5Ref preRef, Set<Gui5Ref> path ) {

    if( path == null ) {

      path = new HashSet<Gui5Ref>();
      path.add( ref );
    }

    if( path.contains( preRef ) ) { return false; }

    path.add( preRef );
    Map<Gui5Ref, Timing> prevs = timings.get( preRef );

    if( prevs != null ) {

      for( Gui5Ref prevRef : prevs.keySet() ) {
        // Each branch gets its own copy of the path, so a predecessor reached along two separate
        // branches is not mistaken for a cycle; only a ref repeated along one chain fails.
        if( !checkTiming( ref, prevRef, new HashSet<>( path ) ) ) { return false; }
      }
    }

    return true;
  }

  /**
   * Parses the predecessor text (index plus order type per item) and updates
   * the timings of the entry; timings no longer listed are marked as removed.
   */
  public void setPredecessor( Entry entry, Value value ) {

    String text = value.isNull() ? "" : value.stringValue();
    Gui5Ref nextRef = entry.getRef();
    Map<Gui5Ref, Timing> list = timings.get( nextRef );
    Set<Gui5Ref> oldTimings = new HashSet<>();

    if( list != null ) {
      oldTimings.addAll( list.keySet() );
    }

    if( !text.isEmpty() ) {

      for( String idx : text.split( "[ ,;]+" ) ) {

        // The digits of an item select the entry by its index; whatever is not a digit is read as
        // the order type, so "3" and "3EA" both find index 3.
        Entry prev = preIndexMap.get( idx.replaceAll( "[^\\d]", "" ) );

        // An unknown index or one that would form a cycle is skipped, so its old timing stays in
        // oldTimings and is removed below.
        if( prev != null && checkTiming( entry.getRef(), prev.getRef(), null ) ) {

          String type = idx.replaceAll( "[\\d]", "" );
          Timing timing = null;

          if( list != null ) {
            timing = list.get( prev.getRef() );
          }

          ProjectOrder order = ProjectOrder.forText( type, application );

          if( timing == null ) {

            ProjectTiming projectTiming = new ProjectTimingDocument(
                  (Linkable)prev.getEntity(), (Linkable)entry.getEntity(), application.getDefaultDatastore() );

            projectTiming.setProjectOrder( order.name() );
            projectTiming.setMinTime( 0 );
            timing = addTiming( projectTiming, prev.getRef(), nextRef );
          }

          if( timing != null ) {

            timing.type = order;
            timing.entity.setProjectOrder( order.name() );
            oldTimings.remove( prev.getRef() );
          }
        }
      }
    }

    for( Gui5Ref ref : oldTimings ) {

      Map<Gui5Ref, Timing> map = removedTimings.get( nextRef );

      if( map == null ) {

        map = new HashMap<>();
        removedTimings.put( nextRef, map );
      }

      // Here list is non-null, since oldTimings only holds keys taken from it; the removed timing
      // is kept so saveTimings can delete its entity.
      map.put( ref, list.remove( ref ) );
    }

    // An entry with no predecessors left is dropped from timings, so timings never holds an empty
    // map.
    if( list != null && list.isEmpty() ) {
      timings.remove( nextRef );
    }

    fetchTimings();
  }

  /**
   * Removed timings are deleted before current ones are saved; a failure on one timing is logged
   * and the rest still go on.
   */
  private void saveTimings( Map<Gui5Ref, Gui5Ref> changedRefs ) {

    for( Map<Gui5Ref, Timing> map : removedTimings.values() ) {
      for( Timing timing : map.values() ) {

        try {
          timing.entity.remove();
        } catch( BsmException ex ) {
          application.log( ex );
        }
      }
    }

    for( Gui5Ref nextRef : timings.keySet() ) {

      Map<Gui5Ref, Timing> map = timings.get( nextRef );

      for( Gui5Ref prevRef : map.keySet() ) {

        Timing timing = map.get( prevRef );

        try {

          fixNewEntryTiming( timing, changedRefs );
          timing.entity.save();

        } catch( BsmException ex ) {
          application.log( ex );
        }
      }
    }

    fetchPredecessors();
  }

  /**
   * Rows whose ref is in changedRefs get a fresh entity from getLinkable, so the timing is rebuilt
   * between the new entities, copying every field of the old one.
   */
  private void fixNewEntryTiming( Timing timing, Map<Gui5Ref, Gui5Ref> changedRefs ) {

    boolean newSource = changedRefs.containsKey( timing.prev );
    boolean newTarget = changedRefs.containsKey( timing.next );

    Linkable source = getLinkable( getView( timing.prev ), newSource );
    Linkable target = getLinkable( getView( timing.next ), newTarget );

    if( newSource || newTarget ) {

      ProjectTiming oldTiming = timing.entity;
      ProjectTiming newTiming = new ProjectTimingDocument( source, target, application.getDefaultDatastore() );

      newTiming.setDaysPerWeek( oldTiming.getDaysPerWeek() );
      newTiming.setMaxTime( oldTiming.getMaxTime() );
      newTiming.setMinTime( oldTiming.getMinTime() );
      newTiming.setNote( oldTiming.getNote() );
      newTiming.setProject( oldTiming.getProject() );
      newTiming.setProjectOrder( oldTiming.getProjectOrder() );

      timing.entity = newTiming;
    }
  }

  /**
   * For a new row a new entry of the same kind is built on its document to obtain the entity; a
   * view of any other kind leaves entry null.
   */
  private Linkable getLinkable( Gui5EnabledView view, boolean isNew ) {

    if( isNew ) {

      Entry entry = null;
      Document doc = view.getDocument();

      if( view instanceof ProjectEntry ) {
        entry = new ProjectEntry( doc, this );
      } else if( view instanceof MilestoneEntry ) {
        entry = new MilestoneEntry( doc, this );
      } else if( view instanceof ProcessEntry ) {
        entry = new ProcessEntry( doc, this );
      } else if( view instanceof JobEntry ) {
        entry = new JobEntry( doc, this );
      }

      return (Linkable)entry.getEntity();
    }

    return (Linkable)((Entry)view).getEntity();
  }

  private void savePlannings() {

    for( Gui5EnabledView view : getViewList() ) {

      if( view instanceof JobEntry ) {

        Job job = (Job)((Entry)view).getEntity();

        try {

          // Depending on the job, either its job plannings or its project plannings are saved.
          if( job.getUseJobPlannings() ) {
            job.getJobPlannings().save();
          } else {
            job.getProjectPlannings().save( getApplication() );
          }

        } catch( BsmException ex ) {
          application.log( ex );
        }
      }
    }
  }

  @Override
  public void reload() {

    super.reload();
    lastLog = null;
  }

  @Override
  protected void reloadRow( Gui5EnabledView view ) {

    if( view instanceof Entry ) {
      ((Entry)view).reloadEntry();
    }

    super.reloadRow( view );
  }

  protected void afterRowReload( Gui5EnabledView view ) {

    // Each dirty flag is reported only once, since the set is removed as it is read.
    Set<String> dirty = dirtyFields.remove( view.getRef() );

    if( dirty != null ) {

      Values values = ((Gui5Application)application).getCurrentTransaction().getValues();

      for( String fieldName : dirty ) {

        com.infodesire.v20.gui.gui5.protocol.Value jsonValue = new com.infodesire.v20.gui.gui5.protocol.Value();
        jsonValue.name = fieldName;
        jsonValue.dirty = false;
        jsonValue.editable = view.isFieldEnabled( fieldName );
        values.addValue( view.getRef(), jsonValue );
      }
    }
  }

  protected DocumentLink getEntityLink( Entity entity ) {

    String type = entity.getEntityType().toString();
    // The entity type becomes the document type with only its first letter upper case, e.g. "JOB"
    // becomes "Job".
    type = type.substring( 0, 1 ).toUpperCase() + type.substring( 1 ).toLowerCase();

    return new DocumentLink( "Default", type, new Value( entity.getId() ) );
  }

  @Override
  public boolean hasOptions( String fieldName ) {

    if( fieldName.equals( treeFieldName + "_durationFormat" ) ) {
      return true;
    }

    return super.hasOptions( fieldName );
  }

  public boolean isPeriodicMode() {
    return getDocument().booleanValue( treeFieldName + "_modeperiodic" );
  }
 

	/**
	 * @return Toolbar for this view, never null
	 */
	protected Toolbar getToolbar() {

		// This map is reused for every action below. Each block clears it and fills in its own
		// keys before building its action, so a block that skips the clear keeps whatever keys the
		// previous block left behind.
		Map<String, Value> parameters = new HashMap<>();
		Document document = getDocument();

		Toolbar toolbar = new Toolbar();

		// This flag is read once, when the toolbar is built. Every periodic/non-periodic branch
		// below follows this snapshot, so changing the field only takes effect the next time the
		// toolbar is built.
		boolean isPeriodicMode = document.booleanValue(treeFieldName + "_modeperiodic");

		/* SAVE, RELOAD */

		Action action = new Action( ActionString.viewAction(getRef(), "Save"));
		action.setIcon(GUI5.iconUrl("save",false));
		action.setCaption(new LocalizedString("Tooltip","Save").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);
		
		action = new Action(ActionString.viewAction(getRef(), "Reload"));
		action.setIcon(GUI5.iconUrl("reload",false));
		action.setCaption(new LocalizedString("Tooltip","Reload").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);

		/* Calculate forwards / backwards */

		if(!isPeriodicMode) {
			if (Utils.getAccess("ForwardCalculation",application)){
				action = new Action( ActionString.viewAction(getRef(), "calculateForward"));
				action.setIcon("images/calc_right_i1_16.gif");
				action.setCaption(new LocalizedString("ProjectPlanning","Calculate forwards").toString(application));
				action.setIconOnly(true);
				action.setDisabled(saveMode == 1 || document.booleanValue(treeFieldName + "_modeperiodic"));
				toolbar.addAction(action);
			}
			if (Utils.getAccess("BackwardCalculation",application)){
				action = new Action( ActionString.viewAction(getRef(), "calculateBackward"));
				action.setIcon("images/calc_left_i1_16.gif");
				action.setCaption(new LocalizedString("ProjectPlanning","Calculate backwards").toString(application));
				action.setIconOnly(true);
				action.setDisabled(saveMode == 1 || document.booleanValue(treeFieldName + "_modeperiodic"));
				toolbar.addAction(action);
			}
		} // if

		/* EXPAND AND COLLAPSE ALL */

		toolbar.addSeparator();
		action = new Action( ActionString.viewAction(getRef(), "expandAll"));
		action.setIcon( GUI5.iconUrl("expand_all",true) );
		action.setCaption(new LocalizedString("ProjectPlanning","Expand projects").toString(application));
		action.setIconOnly(true);
		toolbar.addAction( action );
		action = new Action( ActionString.viewAction(getRef(), "collapseAll"));
		action.setIcon( GUI5.iconUrl("collapse_all",true) );
		action.setCaption(new LocalizedString("ProjectPlanning","Collapse projects").toString(application));
		action.setIconOnly(true);
		toolbar.addAction( action );

		toolbar.addSeparator();

		Document project = getProject().getDocument();

		// Create project
		if( BsmAccessLogic.allowCreateNewDocumentViaField(project,"Subprojects") ) {

			if (Utils.getAccess("CreateProject",application)) {

				parameters.clear();
				parameters.put("Field", new Value("Subprojects"));
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action( ActionString.viewAction(getRef(), "Create", parameters));
				action.setIcon( GUI5.iconUrl("fff_book_add",false) );
				action.setCaption(new LocalizedString("ProjectPlanning","Add Project").toString(application));
				action.setIconOnly(true);
				toolbar.addAction( action );

			} // if

			/* Create additional project  */

			if ( config.getCreateAdditionalProject() ) {

				if (Utils.getAccess("CreateAdditionalProject",application)) {

					// The map is not cleared here. It may still hold the keys from the "Add
					// Project" block, but both keys are overwritten with the same values.
					parameters.put("Field", new Value("Subprojects"));
					parameters.put("Selection", new Value( (byte) 7 ));

					action = new Action( ActionString.viewAction(getRef(), "createAdditionalProject", parameters));
					action.setIcon( GUI5.iconUrl("project_add_passive",false) );
					action.setCaption(Phrase.add(
							new LocalizedString("Value.SubProjectType","additional project")).toString(application));
					action.setIconOnly(true);
					toolbar.addAction( action );

				} // if

			} // if

		} // if

		/* New/Split process */

		if( BsmAccessLogic.allowCreateNewDocumentViaField(project,"Processes")
				|| BsmAccessLogic.allowCreateNewDocumentViaField(project,"Jobs") ) {
			if (Utils.getAccess("CreateJob",application)) {
				parameters.clear();
				parameters.put("Field", new Value( "Processes" ));
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action( ActionString.viewAction(getRef(), "Create", parameters));
				action.setIcon(GUI5.iconUrl("process",false) );
				action.setCaption(new LocalizedString("ProjectPlanning","Add Process").toString(application));
				action.setIconOnly(true);
				toolbar.addAction( action );
			}


			if (Utils.getAccess("SplitJob",application)) {
				parameters.clear();
				parameters.put("Field", new Value( "Jobs" ));
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action(ActionString.viewAction(getRef(), "Create",parameters));
				action.setIcon( GUI5.iconUrl("job",false) );
				action.setCaption(new LocalizedString("ProjectPlanning","Divide Process").toString(application));
				action.setIconOnly(true);
				toolbar.addAction(action);

			}

			// "Create number of jobs" is offered only when the Job template has a
			// "NumberEmployeesProcess" value.
			if( application.getTemplate("Job").hasValue("NumberEmployeesProcess") ) {
				if (Utils.getAccess("CreateNumberOfJobs",application)) {
					parameters.clear();
					parameters.put("Field", new Value( "Jobs" ));
					parameters.put("Selection", new Value( (byte) 7 ));

					action = new Action( ActionString.viewAction(getRef(), "createNumberOfJobs", parameters));
					action.setIcon(GUI5.iconUrl("copy",false) );
					action.setCaption(new LocalizedString("ProjectPlanning","Create number of jobs").toString(application));
					action.setIconOnly(true);
					toolbar.addAction( action );

				}
			}

		} // if

		/* New Milestone */
		if( BsmAccessLogic.allowCreateNewDocumentViaField(project,"Milestones") ) {
			if (Utils.getAccess("CreateMilestone",application)) {

				parameters.clear();
				parameters.put("Field", new Value("Milestones"));
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action( ActionString.viewAction( getRef(), "Create", parameters));
				action.setIcon(GUI5.iconUrl("milestone",false) );
				action.setCaption(new LocalizedString("ProjectPlanning","Add Milestone").toString(application));
				action.setIconOnly(true);

				toolbar.addAction(action);
			}
		} // if

		/* Stretch Jobs to fill the process duration */
		toolbar.addSeparator();

		parameters.clear();;
		parameters.put("Selection", new Value( (byte) 7 ));
		action = new Action(ActionString.viewAction(getRef(), "stretchJobs",parameters));
		action.setIcon( GUI5.iconUrl("fff_text_padding_top",false) );
		action.setCaption(new LocalizedString("ProjectPlanning","Stretch Jobs to Process").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);

		/* Delete selected entries */
		toolbar.addSeparator();

		parameters.clear();
		parameters.put("Selection", new Value( (byte) 7 ));
		action = new Action(ActionString.viewAction(getRef(), "Remove",parameters));
		action.setIcon( GUI5.iconUrl("fff_delete",false) );
		action.setCaption(new LocalizedString("Document","Delete").toString(application));
		toolbar.addAction(action);

		/* Undo */
		toolbar.addSeparator();

		action = new Action(ActionString.viewAction(getRef(), "undo"));
		action.setIcon(GUI5.iconUrl("fff_arrow_left",false) );
		action.setCaption(new LocalizedString("Tooltip","Undo").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);

		/* Misc menu */
		toolbar.addSeparator();
		Menu miscMenu = toolbar.addMenu();
		miscMenu.setCaption(new LocalizedString("Document", "Misc").toString(application));

		/* durationFormat */
		String fieldName = treeFieldName + "_durationFormat";
		miscMenu.addField(createField(fieldName, Xtype.STRING));

		/* sorted */
		fieldName = treeFieldName + "_config_menu.sorted";
		// The pattern used for every config checkbox: create the field once, using the user
		// preference with the config value as fallback, and set its caption. Later builds keep the
		// value the user has toggled in the document.
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("menu", "sorted", config.getDefaultSorting())));
			document.setProperty(fieldName, "Caption","Standard Sorting");
			document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
		} // if
		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		/* calcEndDates */
		fieldName = treeFieldName + "_config_menu.calcEndDates" ;
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("menu", "calcEndDates", config.getCalcEndDates())));
			document.setProperty(fieldName, "Caption","Calculate end dates");
			document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
		} // if
		miscMenu.addField(createField(fieldName, Xtype.BOOLEAN));

		/* calculateJobPT */
		fieldName = treeFieldName + "_config_menu.calculateJobPT";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("menu", "calculateJobPT", config.getCalculateJobPT())));
			document.setProperty(fieldName, "Caption","Split job time");
			document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
		} // if
		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		/* Showtracked */

		if(!isPeriodicMode) {
			fieldName = treeFieldName + "_config_menu.showTrackings";
			if(!document.hasValue(fieldName)) {
				document.addValue(fieldName, new Value(isUserPrefConfig("menu", "showTrackings", config.getShowTrackings())));
				document.setProperty(fieldName, "Caption", "ShowTrackings");
				document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
			} // if
			miscMenu.addField(createField(fieldName, Xtype.BOOLEAN));
		}

		miscMenu.addSeparator();

		/* Convert project / process / milestone */
		if(!isPeriodicMode) {
			parameters.clear();
			parameters.put("Field", new Value( "Subprojects" ));
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "convert",parameters));
			action.setIcon(GUI5.iconUrl("fff_book_link",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Convert to Project").toString(application));
			miscMenu.addAction(action);

			parameters.clear();
			parameters.put("Field", new Value( "Processes" ));
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "convert",parameters));
			action.setIcon(GUI5.iconUrl("process",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Convert to Process").toString(application));
			miscMenu.addAction(action);

			parameters.clear();
			parameters.put("Field", new Value( "Milestones" ));
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "convert",parameters));
			action.setIcon(GUI5.iconUrl("milestone",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Convert to Milestone").toString(application));
			miscMenu.addAction(action);

			miscMenu.addSeparator();

			action = new Action(ActionString.viewAction(getRef(), "suggest"));
			action.setIcon(GUI5.iconUrl("fff_clock_play",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Project structure suggestion").toString(application));
			miscMenu.addAction(action);

			action = new Action(ActionString.viewAction(getRef(), "editTimings"));
			action.setIcon(GUI5.iconUrl("fff_clock_edit",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Edit project timings").toString(application));
			miscMenu.addAction(action);
		} else {
			parameters.clear();
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "transferPlan",parameters));
			action.setIcon(GUI5.iconUrl("times_sum",false) );
			action.setCaption(application.getCaption("ProjectPlanning","Sum estimated time"));
			miscMenu.addAction(action);

			parameters.clear();
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "createPlan",parameters));
			action.setIcon(GUI5.iconUrl("times_distribute",false) );
			action.setCaption(application.getCaption("ProjectPlanning","Distribute estimated time"));
			miscMenu.addAction(action);

			// "Distribute tracked time" appears only when the config enables a detail plan from
			// tracked time.
			if(config.getCreateDetailPlanFromTracked()) {
				parameters.clear();
				parameters.put("Selection", new Value( (byte) 7 ));
				action = new Action(ActionString.viewAction(getRef(), "createPlanFromTracked",parameters));
				action.setIcon(GUI5.iconUrl("times_distribute_end",false) );
				action.setCaption(application.getCaption("ProjectPlanning","Distribute tracked time"));
				miscMenu.addAction(action);
			}	

		} // if

		/* Clone project hierarchy */
		if (config.getDuplicateProject()) {
			if (Utils.getAccess("DuplicateProject",application,true)) {

				miscMenu.addSeparator();

				parameters.clear();
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action( ActionString.viewAction( getRef(), "DuplicateProject", parameters));
				action.setIcon(GUI5.iconUrl("fff_book",false) );
				action.setCaption(new LocalizedString("Application","Duplicate project hierarchy").toString(application));
				action.setIconOnly(true);
				miscMenu.addAction(action);

				Menu templateMenu = miscMenu.addMenu();
				templateMenu.setCaption(new LocalizedString("Document", "ProjectTemplate").toString(application));

				// Adds one template entry per file from getFileNames(). The file name is sent as
				// the "file" parameter and labelled by ProjectTemplate.
				for(String file : getFileNames()) {
					parameters.clear();
					parameters.put("Selection", new Value((byte) 7));
					parameters.put("file", new Value(file, (byte) 0));

					action = new Action(ActionString.viewAction(getRef(), "ProjectTemplate", parameters));
					action.setCaption(ProjectTemplate.getTemplateName(application, file));
					templateMenu.addAction(action);
				}
			}

		} // if

		/* Toggle view */
		miscMenu.addSeparator();
		Menu viewMenu = miscMenu.addMenu();
		viewMenu.setCaption(new LocalizedString("ProjectPlanning","Toggle view").toString(application));
		viewMenu.setIcon(GUI5.iconUrl("fff_application_tile_horizontal",false) );

		for (Config.ViewMode mode : config.getViewModes(viewMode)) {

			// Puts a separator before a mode with id 0, except when it would be the first entry in
			// the menu.
			if (mode.id == 0 && viewMenu.size() > 0) {
				viewMenu.addSeparator();
			}

			fieldName = treeFieldName + "_config_viewMode-" + mode.id;

			// A view-mode field is seeded once from mode.checked. After that, the document value
			// wins.
			if (!document.has(fieldName)) {
				document.addValue(fieldName, new Value(mode.checked));
				document.setProperty(fieldName, "Caption", mode.caption.toString(application));
			}
			viewMenu.addField(createField(fieldName, Xtype.BOOLEAN));

		}

		/* Configuration */
		miscMenu.addSeparator();

		/* hideAbsences */
		fieldName = treeFieldName + "_config_menu.hideAbsences";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("menu", "hideAbsences", config.getHideAbsences())));
			document.setProperty(fieldName, "Caption", "Hide absences");
			document.setProperty(fieldName, "CaptionsCategory", "Tooltip");
		} // if
		miscMenu.addField(createField(fieldName, Xtype.BOOLEAN));

		/* Show employees */
		fieldName = treeFieldName + "_config_" + MenuOption.ShowSuitableEmployees.getOption();
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isActive(MenuOption.ShowSuitableEmployees, config.getSuitableEmployees())));
			document.setProperty(fieldName, "Caption", "Show suitable employees");
			document.setProperty(fieldName, "CaptionsCategory", "Tooltip");
		} // if
		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		/* Workload */
		if(useCapacity()) {
			fieldName = treeFieldName + "_config_" + MenuOption.ShowWorkload.getOption();
			if(!document.hasValue(fieldName)) {
				document.addValue(fieldName, new Value(isActive(MenuOption.ShowWorkload, config.getWorkload())));
				document.setProperty(fieldName, "Caption", "Calculate workload");
				document.setProperty(fieldName, "CaptionsCategory", "Tooltip");
			} // if
			miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		}

		/* Use abstract employees */
		DocumentTemplate teamAssignmentTemplate = application.getTemplate("TeamAssignment");
		// The abstract-employees option appears only when a "TeamAssignment" template exists.
		if (teamAssignmentTemplate != null) {
			fieldName = treeFieldName + "_config_" + MenuOption.ShowAbstractEmployees.getOption();
			if(!document.hasValue(fieldName)) {
				document.addValue(fieldName, new Value(isActive(MenuOption.ShowAbstractEmployees, config.getLoadAbstract())));
				document.setProperty(fieldName, "Caption", "Calculate workload abstract");
				document.setProperty(fieldName, "CaptionsCategory", "Tooltip");
			} // if
			miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		}



		/* expandAll */
		fieldName = treeFieldName + "_config_" + MenuOption.ExpandAll.getOption();
		if(!document.hasValue(fieldName)){
			document.addValue(fieldName, new Value(isActive(MenuOption.ExpandAll, config.getExpandAll())));
			document.setProperty(fieldName, "Caption", "Expand processes");
			document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
		}
		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		fieldName = treeFieldName + "_config_" + MenuOption.MovePlanning.getOption();
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isActive(MenuOption.MovePlanning, config.getMovePlanning())));
			document.setProperty(fieldName, "Caption", "Move planned time");
		}

		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		miscMenu.addSeparator();
		Menu timelineMenu = miscMenu.addMenu();
		timelineMenu.setCaption(new LocalizedString("Timeline","Timeline").toString(application));

		// years, quarter, month
		fieldName = treeFieldName + "_config_periods.year";
		// Timeline rows default to year, month and day on, and to quarter, week and day-of-month
		// off, unless a user preference says otherwise.
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","year", true)));
			document.setProperty(fieldName, "Caption", "Year");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		fieldName = treeFieldName +"_config_periods.quarter";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","quarter", false)));
			document.setProperty(fieldName, "Caption", "Quarter");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		fieldName = treeFieldName +"_config_periods.month";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","month", true)));
			document.setProperty(fieldName, "Caption", "Month");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		// week
		fieldName = treeFieldName +"_config_periods.week";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","week", false)));
			document.setProperty(fieldName, "Caption", "Week");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		// dayNR
		fieldName = treeFieldName +"_config_periods.dayNr";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","dayNr", false)));
			document.setProperty(fieldName, "Caption", "DayOfMonth");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		// day
		fieldName = treeFieldName +"_config_periods.day";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","day", true)));
			document.setProperty(fieldName, "Caption", "Day");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		Menu chartMenu = miscMenu.addMenu();
		chartMenu.setCaption(new LocalizedString("Document", "Charts").toString(application));

		// Charts
		parameters.clear();
		// The print button at the end of the toolbar uses the same chart id as this entry.
		parameters.put("id", new Value( 23, (byte) 1 )); // Gantt chart

		action = new Action( ActionString.viewAction(getRef(), "chart", parameters));
		action.setCaption(new LocalizedString("Chart","Chart_Gantt3").toString(application));
		chartMenu.addAction(action);

		// Chart 13 and chart 24 share one access check. Chart 24 reuses chart 13's caption with
		// the localized "Process" appended, for example "<caption 13> (Process)". The "id" key is
		// simply overwritten for each entry.
		if( Utils.getAccess((byte)13, application) ) {
			parameters.put("id", new Value( 13, (byte) 1 ));

			action = new Action( ActionString.viewAction(getRef(), "chart", parameters));

			String caption = new LocalizedString("Value.ProjectPlanningEvaluationActions","13").toString(application);
			action.setCaption(caption);
			chartMenu.addAction(action);

			parameters.put("id", new Value( 24, (byte) 1 ));
			action = new Action( ActionString.viewAction(getRef(), "chart", parameters));
			caption += " (" + new LocalizedString("Document","Process").toString(application)+ ")";
			action.setCaption(caption);
			chartMenu.addAction(action);
		} // if
		
		// The menu lists these charts in array order. Each one appears only if the user has access
		// to its id, and its caption comes from "Value.ProjectPlanningEvaluationActions" keyed by
		// the id.
		Byte[] charts = {
			(byte) 3,
			(byte) 17,
			(byte) 7,
			(byte) 25,
			(byte) 15,
			(byte) 6,
			(byte) 5,
			(byte) 4,
			(byte) 14,
			(byte) 2,
			(byte) 12,
			(byte) 11,
			(byte) 1,
			(byte) 16,
			(byte) 26,
			(byte) 27,
			(byte) 28};
		
		DocumentTemplate earnedTemp = application.getTemplate("EarnedValue");
		Value ev = earnedTemp.getProperty("Action_PerformReportEarnedValue");
				
		DocumentTemplate projectTemp = application.getTemplate("Project");
		Value dt =  projectTemp.getProperty("Action_ExecuteReportDailyTrackedTime");
		Value mt =  projectTemp.getProperty("Action_ExecuteReportProjectMonthlyEfforts");
		
		for(Byte id : charts) {
			if (Utils.getAccess(id.byteValue() , application)) {
				boolean add = true;
				// Charts 25, 26 and 27 are each tied to a report action property. The chart is
				// hidden when that property is missing, null, or blank after trimming.
				if (id == 25) {
					if (ev == null) add = false;
					else if (ev.isNull()) add = false;
					else if (ev.stringValue().trim().equals("")) add = false;
				} 
				
				if (id == 26) {
					if (dt == null) add = false;
					else if (dt.isNull()) add = false;
					else if (dt.stringValue().trim().equals("")) add = false;
				}
				
				if (id == 27) {
					if (mt == null) add = false;
					else if (mt.isNull()) add = false;
					else if (mt.stringValue().trim().equals("")) add = false;
				}
				
				if (add) {
					parameters.put("id", new Value(id.byteValue(), (byte) 1));
					action = new Action(ActionString.viewAction(getRef(), "chart", parameters));
					action.setCaption(
							new LocalizedString("Value.ProjectPlanningEvaluationActions",id.toString()).toString(application)
							);
					
					chartMenu.addAction(action);
				}
			}
		}

		// The protocol option appears only when the application settings enable the calculation
		// protocol. Its default is off.
		if (projectile.getSettings().getShowCalculationProtocol()) {
			miscMenu.addSeparator();

			fieldName = treeFieldName + "_config_" + MenuOption.ShowProtocol.getOption();
			if(!document.hasValue(fieldName)){
				document.addValue(fieldName, new Value(isActive(MenuOption.ShowProtocol, false)));
				document.setProperty(fieldName, "Caption", "${Phrases:show $0}:::Protocol");
			}

			miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		}

		/* Period */
		String period = getUserPref(null,"_period");
		// Without a stored user preference, the period defaults to "month".
		if(period==null){period="month"; }

		toolbar.addSeparator();
		fieldName = treeFieldName + "_period";
		// On the first build this creates the "_period" field and then switches fieldName to
		// "_modeperiodic", so the caption properties land on the mode field. Both branches leave
		// fieldName pointing at "_modeperiodic" for the toolbar toggle below.
		if (!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(period));
			
			fieldName = treeFieldName + "_modeperiodic";
			
			document.setProperty(fieldName, "Caption", "1");
			document.setProperty(fieldName, "CaptionsCategory", "Value.ProjectPlanningViewMode");
		} else {
			fieldName = treeFieldName + "_modeperiodic";
		}

		toolbar.addField(createField(fieldName, Xtype.BOOLEAN));

		if( isPeriodicMode ) {

			Menu periodMenu = toolbar.addMenu();

			periodMenu.setCaption(application.getCaption("Document","Periods"));

			String prefix = treeFieldName + "_period_";
			for( PeriodMode mode : PeriodMode.values() ) {

				fieldName = prefix + mode.name;

				if (!document.hasValue(fieldName)) {
					// When a period field is first created, only the mode whose name equals the
					// stored period starts checked. For example, with "month" only the
					// "_period_month" field is true.
					document.addValue(fieldName, new Value(period.equals(mode.name)));
					document.setProperty(fieldName, "Caption", mode.caption);
					document.setProperty(fieldName, "CaptionsCategory", "DateIntervals");
				} // if                

				periodMenu.addField(createField(fieldName, Xtype.BOOLEAN));                            

			} // for

		}

		toolbar.addSeparator();

		// Print
		parameters.clear();
		parameters.put("id", new Value( 23, (byte) 1 )); // Gantt chart

		action = new Action( ActionString.viewAction(getRef(), "chart", parameters));
		action.setIcon(GUI5.iconUrl("printer",false) );
		action.setCaption(new LocalizedString("Chart","Chart_Gantt3").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);

		return toolbar;
	}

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




    @Override
    public void performAction(Gui5Application application,
			      String command,
			      Gui5Ref ref,
			      String currentField,
			      Map<String, Value> arguments,
			      Reply reply) {

        // Every command runs between undo.start() and undo.end(), so all changes of one action
        // form one undo step; an exception thrown by a command skips both fetchTimings() and
        // undo.end().
        undo.start();

	if (command.equals("calculateForward")) {

	    calculate(true, reply);

	} else if (command.equals("calculateBackward")) {

	    calculate(false, reply);

	} else if (command.equals("move")) {

	    String start = arguments.get("start").stringValue();

	    try {

		move(new Gui5Ref(arguments.get("entry").stringValue()),
		     GUI5.parseDate(start, true, true),
		     arguments.get("length").intValue());

	    } catch (ParseException ex) {

		application.log(ex);

	    }

	} else if (command.equals("Remove")) {

	    ValueList selection = getSelection(arguments);
	    int size = selection.size();

	    if (size > 0) {

		if (confirmRemove(selection)) {

		    String message = Phrase.reallyDelete(Loc.name(size, "Document").toString(application)).toString(application);

		    showDialog(ViewDialog.pleaseConfirm
			       (message,
				Loc.system("YES").toString(application),
				Loc.system("CANCEL").toString(application),
				new RemoveCallback(selection),
				null));

		} else {

		    removeSelection(selection);

		}

	    }

	} else if (command.equals("chart")) {

            int chartID = arguments.get("id").intValue();

            boolean showChartDialog = false;

            Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

            Document config = projectile.getCustomization("Projectile");

            if (config != null) {

                if (config.hasValue("ShowChartDialogInProjects")) {

                    showChartDialog = config.booleanValue("ShowChartDialogInProjects");

                }

                // The job-delta setting overrides the project setting for charts 13 and 24 only,
                // when it is present.
                if (config.hasValue("ShowChartDialogInJobDelta")
                    && (chartID == 13
                        || chartID == 24)) {

                    showChartDialog = config.booleanValue("ShowChartDialogInJobDelta");

                }

            }

            if (showChartDialog) {

                // Chart 23 is always performed directly, even when the dialog is enabled.
                if (chartID == 23) {

                    performChart(chartID, null);

                } else {

                    showChartDialogue(this, chartID);

                }

            } else {

                performChart(chartID, null);

            }

	} else if (command.equals("stretchJobs")) {

	    ValueList selection = getSelection(arguments);

	    stretchJobs(selection);

	} else if (command.equals("createNumberOfJobs")) {

	    ValueList selection = getSelection(arguments);

	    createNumberOfJobs(selection);

	} else if (command.equals("createTiming")) {

	    Gui5Ref fromRef = new Gui5Ref(arguments.get("from").stringValue());
	    String fromMode = arguments.get("fromMode").stringValue();
	    Gui5Ref toRef = new Gui5Ref(arguments.get("to").stringValue());
	    String toMode = arguments.get("toMode").stringValue();

	    createTiming(fromRef, fromMode, toRef, toMode);

	} else if (command.equals("editTimings")) {

	    Value value = arguments.get("ref");

	    Gui5Ref entryRef = null;

	    if (value != null) {

		entryRef = new Gui5Ref(value.stringValue());

	    }

	    editTimings(entryRef);

	} else if (command.equals("editTiming")) {

	    Gui5Ref timingRef = new Gui5Ref(arguments.get("ref").stringValue());

	    editTiming(timingRef);

	} else if (command.equals("convert")) {

	    String field = arguments.get("Field").stringValue();
	    ValueList selection = getSelection(arguments);

	    convert(selection, field, reply);

	} else if (command.equals("suggest")) {

	    suggest();

	} else if (command.equals("transferPlan")) {

	    ValueList selection = getSelection(arguments);

	    if (selection.isEmpty()) {

		application.bubble(Phrase.mustNotBeEmpty(Loc.name("Selection")));

	    } else {

		transferPlan(selection);

	    }

	} else if (command.equals("createPlan")) {

	    ValueList selection = getSelection(arguments);

	    if (selection.isEmpty()) {

		application.bubble(Phrase.mustNotBeEmpty(Loc.name("Selection")));

	    } else {

		createPlan(selection, false, null);

	    }

	} else if (command.equals("createPlanFromTracked")) {

	    ValueList selection = getSelection(arguments);

	    if (selection.isEmpty()) {

		application.bubble(Phrase.mustNotBeEmpty(Loc.name("Selection")));

	    } else {

		createPlanFromTracked(selection);

	    }

	} else if (command.equals("undo")) {

	    undo.undo();

	} else if (command.equals("redo")) {

	    undo.redo();

	} else if (command.equals("ShowLog")) {

	    if (lastLog != null) {

		lastLog.showReport(application, OutputFormat.VIEW);

	    }

	} else if (command.equals("createAdditionalProject")) {

	    ValueList selection = getSelection(arguments);

	    createAdditionalProjects(selection, reply);

	} else if (command.equals("DuplicateProject")) {

	    ValueList selection = getSelection(arguments);

	    duplicateProject(selection, null);

	} else if (command.equals("ProjectTemplate")) {

	    ValueList selection = getSelection(arguments);
	    Value file = arguments.get("file");

	    if (file != null) {

		duplicateProject(selection, file.stringValue());

	    }

	} else {

	    super.performAction(application, command, ref, currentField, arguments, reply);

	}

        // Timings are fetched after every command, including the ones handled by the superclass.
        fetchTimings();

        undo.end();

    }

    /**
     * New subprojects are created passive and, where the field exists, marked as additional
     * projects.
     */
    private void createAdditionalProjects(ValueList selection, Reply reply) {

        List<Gui5EnabledView> entries = addEntries(selection, "Subprojects", "Project", reply);

        for (Gui5EnabledView entry : entries) {

            entry.setFieldValue("Active", new Value("Passive"));

            if (entry.hasField("SubProjectType")) {

                entry.setFieldValue("SubProjectType", new Value("additional project"));

            }

        }

    }

    /**
     * Duplicate a project.
     *
     * @param selection the selection, which must hold exactly one project
     * @param file the project template file name, or null to duplicate the project under its parent
     */

    private void duplicateProject(ValueList selection, String file) {

        // Duplication needs a saved state, since the copy is built from stored documents and the
        // tree is reloaded from them afterwards.
        if (hasUnsavedData(true)) {

            application.bubble(Loc.system("Please save the Document before performing Actions with it"));

        } else if (selection.isEmpty()) {

            application.bubble(Phrase.mustNotBeEmpty(Loc.name("Selection")));

        } else if (selection.size() > 1) {

            application.bubble(Phrase.pleaseSelect("1 " + Loc.name("Project").toString(application)));

        } else {

            Gui5Ref ref = new Gui5Ref(selection.get(0).stringValue());
            Gui5EnabledView view = getView(ref);

            // A single selected entry that is not a project gets the same message as a selection
            // of several entries.
            if (!(view instanceof ProjectEntry)) {

                application.bubble(Phrase.pleaseSelect("1 " + Loc.name("Project").toString(application)));

            } else {

                Document selected = view.getDocument();

                if (isReadOnlyNode(ref)) {

                    application.bubble(Phrase.notAllowed(selected.getDisplayName()));

                } else {

                    try {

                        if (file == null) {

                            // duplicate the project under the same parent

                            Gui5EnabledView parent = getParentView(ref);

                            Document newProject = de.norvovex.project.Project.duplicateProject
                                (selected, new Value(parent.getDocument()));

                            load(parent.getDocument());

                            afterEntryReload(parent);

                            setExpanded(getRef(newProject), true, true);

                        } else {

                            // create the project from the given template

                            DocumentLink parent = getView(ref).getDocument().createDocumentLink();

                            // Only the first element returned by templateHandling is used as the
                            // template file.
                            file = ProjectTemplate.templateHandling(application, file)[0];

                            ProjectTemplatesCreator ptc
                                = new ProjectTemplatesCreator
                                  (application,
                                   application.getDefaultDatastore(),
                                   null,
                                   null,
                                   file);

                            // The callback reloads the selected project's view once creation is
                            // done, so the new subproject appears under it and the view is
                            // expanded.
                            ptc.setCallback(new ReloadCallback(getView(ref)));

                            ProjectCreationView.continueProjectCreation
                                (application,
                                 ptc,
                                 2,
                                 (byte) 0,
                                 false,
                                 parent);

                        }

                    } catch (Exception ex) {

                        // Any failure while duplicating or creating from a template is rethrown
                        // unchecked and ends the action.
                        throw new RuntimeException(ex);

                    }

                }

            }

        }

    }

    /**
     * Confirmation is asked only when the configuration requires it and at least one selected,
     * writable entry is a project; jobs and processes alone are removed without asking.
     */
    private boolean confirmRemove(ValueList selection) {

        if (config.getConfirmRemoveProjects()) {

            for (Value value : selection) {

                Gui5Ref entryRef = new Gui5Ref(value.stringValue());

                if (!isReadOnlyNode(entryRef)) {

                    Gui5EnabledView view = getView(entryRef);

                    if (view instanceof ProjectEntry) {

                        return true;

                    }

                }

            }

        }

        return false;

    }

    private void removeSelection(ValueList selection) {

        // Make sure we are not leaving any empty processes
        // behind when deleting jobs. We check for this here.

        Map<Gui5Ref, List<Gui5Ref>> processes = new HashMap<>();

        for (Value selected : selection) {

            Gui5Ref ref = new Gui5Ref(selected.stringValue());

            Gui5EnabledView entry = getView(ref);

            if (entry instanceof JobEntry) {

                // A job whose process is itself selected is skipped, because removing the process
                // removes its jobs anyway and the process must not be counted as emptied.
                Gui5Ref processRef = getParentRef(ref);

                if (selection.contains(new Value(processRef.toString()))) {

                    continue;

                }

                // The full child list of each process is built once, on its first selected job,
                // and then shrunk by each selected job; a list that ends up empty means every job
                // of that process is being deleted.
                List<Gui5Ref> jobs = processes.get(processRef);

                if (jobs == null) {

                    jobs = new ArrayList<>();

                    for (StructureInfo info : J.iterable(getStructure(processRef))) {

                        jobs.add(info.getRef());

                    }

                    processes.put(processRef, jobs);

                }

                jobs.remove(ref);

            }

        }

        // Emptied processes are added to the selection itself, so the removal of entries and of
        // timings below both cover them.
        for (Map.Entry<Gui5Ref, List<Gui5Ref>> process : processes.entrySet()) {

            if (process.getValue().isEmpty()) {

                selection.add(new Value(process.getKey().toString()));

            }

        }

        // Entries are removed before their timings, and both calls get the same, possibly
        // extended, selection.
        removeEntries(selection);
        removeTimings(selection);

    }

    private void convert(ValueList selection, String field, Reply reply) {

	for (Value value : selection) {

	    Gui5Ref entryRef = new Gui5Ref(value.stringValue());

	    if (isReadOnlyNode(entryRef)) {

		continue;

	    }

	    Gui5EnabledView entryView = getView(entryRef);
	    Gui5EnabledView parentView = getParentView(entryRef);

	    if (parentView == null
		|| isReadOnlyNode(parentView.getRef())) {

		continue;

	    }

	    int index = parentView.getDocument().getIndex(field);

	    if (index == -1) {

		continue;

	    }

	    DocumentField docField = parentView.getDocument().getField(index);

	    if (docField == null) {

		continue;

	    }

	    String newType = docField.getAllowedDocumentType();
	    String oldType = entryView.getDocument().getType();

	    if (!oldType.equals(newType)) {

		// The replacement is added under the same parent and field before the old entry is
		// removed, so values can still be copied from the old entry; if the add fails, the old
		// entry stays untouched.
		Gui5EnabledView newView = addEntry(parentView, field, newType);

		if (newView != null) {

		    // Reloading before copying makes the new entry visible in the tree; the second reload
		    // after removal refreshes the parent without the old entry.
		    reload(parentView);
		    load(newView.getDocument());
		    setValues(entryView, newView);
		    removeEntry(entryView, parentView);
		    reload(parentView);

		}

	    }

	}

    }

    private void transferPlan(ValueList selection) {

	for (Value value : selection) {

	    Gui5Ref ref = new Gui5Ref(value.stringValue());

	    Gui5EnabledView entry = getView(ref);

	    if (entry instanceof JobEntry) {

		Value planned = entry.getFieldValue("planned");

		entry.setFieldValue("EstimatedTime", planned);

	    } else if (entry instanceof ProcessEntry) {

		Set<StructureInfo> infos = getStructure(ref);

		// A process with more than one child copies the planned value of each job; otherwise the
		// process's own planned value is used.
		if (infos.size() > 1) {

		    for (StructureInfo info : infos) {

			Gui5EnabledView jobView = getView(info.getRef());
			Value planned = jobView.getFieldValue("planned");

			jobView.setFieldValue("EstimatedTime", planned);

		    }

		} else {

		    Value planned = entry.getFieldValue("planned");

		    entry.setFieldValue("EstimatedTime", planned);

		}

	    }

	}

    }

    /**
     * When useTrackedTime is true, tracked times of all affected jobs are collected once up front,
     * up to end if given, and passed to each job's createPlan.
     */
    private void createPlan(ValueList selection, boolean useTrackedTime, DateTime end) {

	ComputationCache cache = ComputationCache.getInstance(application);
	// projectsCache and cache are shared by every job handled in this call, so jobs of the same
	// project reuse loaded data.
	SortedMap<DateTime, Document> projectsCache = new TreeMap<>();
	TrackingCollector.Trackings trackings = null;

        if (useTrackedTime) {

            List<String> jobIds = new ArrayList<>();

            for (Value value : selection) {

                Gui5Ref ref = new Gui5Ref(value.stringValue());

                Entry entry = (Entry) getView(ref);

                if (entry instanceof JobEntry) {

                    jobIds.add(entry.getDocument().stringValue("Job"));

                } else if (entry instanceof ProcessEntry) {

                    for (StructureInfo info : getStructure(ref)) {

                        JobEntry jobEntry = (JobEntry) getView(info.getRef());
                        jobIds.add(jobEntry.getDocument().stringValue("Job"));

                    }

                }

            }

            TrackingCollector collector = new TrackingCollector();

            trackings = collector.collect(jobIds, null, end != null ? end : null, application);

        }

        Set<Entry> changed = new HashSet<>();
	boolean save = false;
	StringList messages = new StringList("\n");

	for (Value value : selection) {

	    Gui5Ref ref = new Gui5Ref(value.stringValue());

	    Entry entry = (Entry) getView(ref);

	    if (entry instanceof JobEntry) {

		JobEntry jobEntry = (JobEntry) entry;

		// createPlan returns true when tracked time lay outside the job interval and the interval
		// was changed; any such change causes one save for the whole selection.
		if (jobEntry.createPlan(cache, projectsCache, trackings, end)) {

		    save = true;
		    messages.add(jobEntry.toString());

		}

		changed.add(entry);

	    } else if (entry instanceof ProcessEntry) {

		for (StructureInfo info : getStructure(ref)) {

		    JobEntry jobEntry = (JobEntry) getView(info.getRef());

		    if (jobEntry.createPlan(cache, projectsCache, trackings, end)) {

			save = true;
			messages.add(jobEntry.toString());

		    }

		    changed.add(jobEntry);

		}

		// A process sends its periods after all its jobs were planned, so the periods reflect the
		// new job plans.
		entry.sendPeriods();
		changed.add(entry);

	    }

	}

	String message = "";

	if (save) {

	    message += new LocalizedString("ProjectPlanning", "Tracked time outside job intervals, job intervals were changed").toString(application) + ":";
	    message += "\n" + messages.toString();

	    save();

	}

        // Plannings are refetched only after the possible save, so they show the stored state.
        for (Entry entry : changed) {

            entry.getPlannings();

        }

	// Jobs with booked times were not replanned; they are listed with each booked date and hours,
	// after any interval-change message and separated by a blank line.
	if (trackings != null && trackings.getBookedJobs().size() > 0) {

	    if (!message.isEmpty()) {

		message += "\n\n";

	    }

	    message += new LocalizedString("ProjectPlanning", "Booked times were skipped").toString(application) + ":";

	    for (String jobId : trackings.getBookedJobs()) {

		DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobId));

		message += "\n" + application.getCaption(jobLink);

		Map<DateTime, Double> bookedTimes = trackings.getBookedTimes(jobId);

		for (Map.Entry<DateTime, Double> entry : bookedTimes.entrySet()) {

		    message += "\n" + entry.getKey().getDateString() + ": " + entry.getValue() + "h";

		}

	    }

	}

	if (!message.isEmpty()) {

	    application.showMessage(message);

	}

    }

    private void createPlanFromTracked(final ValueList selection) {

	Document data = new Document(application);
	// The End field starts with the current date and time; if it is cleared, midnight of the
	// current day is used as the end instead.
	data.addValue("End", (byte) 4);
	data.setValue("End", new DateTime());

	View dialog = new View(data);
	Geometry geometry = new Geometry();

	dialog.addLabel(geometry, Phrase.pleaseSelect(Loc.name("End")));
	geometry = geometry.newLine();
	dialog.addField(geometry, "End");
	geometry = geometry.newLine();
	dialog.addButton(geometry, new LocalizedString("Document", "Apply").toString(application), null, null, "actionEvent:apply");
	geometry = geometry.next();
	dialog.addButton(geometry, new LocalizedString("Document", "Cancel").toString(application), null, null, "actionEvent:cancel");
	dialog.setActionListener(new ExtendedActionListener() {
		@Override
		public void actionPerformed(ActionEvent actionEvent) throws Exception {

		    View view = (View) actionEvent.getSource();
		    String action = actionEvent.getActionCommand();

		    if (action.equals("apply")) {

			DateTime end = view.getFieldValue("End").dateTimeValue();

			if (J.isNull(end)) {

			    end = new DateTime();
			    end.setMidnight(false);

			}

			createPlan(selection, true, end);

		    }

		    // The dialog closes on both Apply and Cancel.
		    application.close(view);

		}
	    });

	application.showDialog(dialog);

    }

    private void setValues(Gui5EnabledView source, Gui5EnabledView target) {

	for (String name : source.getFieldNames()) {

	    // Fields listed in ignoreFields are never copied.
	    if (target.hasField(name) && !ignoreFields.contains(name)) {

		Value sourceValue = source.getFieldValue(name);
		Value targetValue = target.getFieldValue(name);

		// A value is copied only when both fields have the same type and the source value is not
		// null, so existing target values are never overwritten with null.
		if (sourceValue.getType() == targetValue.getType()) {

		    if (!sourceValue.isNull()) {

			target.setFieldValue(name, sourceValue);

		    }

		}

	    }

	}

    }

    /**
     * A job takes the start and end of its process; a selected process is given its own start and
     * end again.
     */
    private void stretchJobs(ValueList selection) {

	for (Value value : selection) {

	    Gui5Ref ref = new Gui5Ref(value.stringValue());
	    Gui5EnabledView view = getView(ref);
	    Gui5EnabledView parent = null;

	    if (view instanceof JobEntry) {

		parent = getParentView(ref);

	    }

	    if (view instanceof ProcessEntry) {

		parent = view;

	    }

	    if (parent != null) {

		((Entry) view).setAutoMove(false);
		view.setFieldValue("start", parent.getFieldValue("start"));
		view.setFieldValue("end", parent.getFieldValue("end"));
		((Entry) view).setAutoMove(true);

	    }

	}

    }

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
    	
    	protected void afterSave( Map<Gui5Ref,Gui5Ref> changedRefs ) {
    	    saveTimings( changedRefs );
    	    savePlannings();
	    	    
    	    // Save mode 1 is reset to mode 0 once a save completes.
    	    if ( saveMode == 1 ) {
                setMode( (byte) 0 );
    	    }
    	    
    	    // remove process links from commit buffer, reload the other documents
    	    CommitBuffer buffer = ((Gui5Application) application).getCommitBuffer();
    	    for ( Gui5EnabledView view : getViewList() ) {
    		Gui5Ref ref = new Gui5Ref( view.getDocument().createDocumentLink().toString() );
    		CommitBufferEntry bufferEntry = buffer.get( ref );
    		if ( bufferEntry != null ) {
	    		try {
	    		    Document document = bufferEntry.getView().getDocument();
	    			// Process documents are dropped from the commit buffer and all other buffered
	    			// documents are reloaded from the datastore; one failing reload is logged and
	    			// does not stop the others.
	    			if ( document.getType().equals( "Process" ) ) {
	    				buffer.remove( ref );
	    			}
	    			else {
	    				document.reload();
	    			}
	    		} catch (DatastoreException e) {
	    			application.log( e );
	    		}
    		}
    	    }
    	}
    	
	protected void restoreEntry( Gui5EnabledView view ) {
	    
	    Gui5Ref viewRef = view.getRef();
	    // Brings back the view's own predecessor timings that were set aside when it was removed,
	    // so redoing an add restores its links.
	    Map<Gui5Ref,Timing> removed = removedTimings.remove( viewRef );
	    if ( removed != null ) {
		timings.put( viewRef, removed );
	    }
	    
	    // Also restores timings where this view was the predecessor of another entry. Maps emptied
	    // here stay in removedTimings as empty entries.
	    for ( Gui5Ref nextRef : removedTimings.keySet() ) {
		removed = removedTimings.get( nextRef );
		Timing timing = removed.remove( viewRef );
		if ( timing != null ) {
		    Map<Gui5Ref,Timing> map = timings.get( nextRef );
		    if ( map == null ) {
			map = new HashMap<>();
			timings.put( nextRef, map );
		    }
		    map.put( viewRef, timing );
		}
	    }
	}
	
	/** Provides the child list fields of the given document type. */
	protected List<String> getChildFields( String type ) {
	    List<String> list = new ArrayList<>();
	    
	    if ( type.equals( "Project" ) ) {
		list.add( "Processes" );
		list.add( "Milestones" );
		list.add( "Subprojects" );
	    } else if ( type.equals( "Process" ) ) {
		list.add( "Jobs" );
	    }
	    
	    return list;
	}
	
    	protected void beforeReload() {
    	    periods.clear();
    	    // Counters and cached periods start fresh on every reload, so predecessor indices
    	    // begin at 1 again.
    	    predecessorIndexSeed = 1;
    	    rangeLoaded = null;
    	}
    	
    	protected void afterReload() {
    	    // Undo history is discarded on reload because its events refer to views that have been
    	    // replaced.
    	    undo.reset();
    	    
    	    if ( showInTimeline() ) {
    		( (Gui5Application)application ).getDock().touch(
    		    ActionString.open( getRef() )
		);
    	    }
    	}
    	
    	protected Boolean getLeaf( Gui5Ref ref ) {
    	    Document doc = getView( ref ).getDocument();
    	    String type = doc.getType();
    	    
    	    if ( type.equals( "Project" ) ) {
                Integer childCount = getChildCount( ref );
                // Tri-state result: false when the project has children or its count is unknown,
                // null (undecided) when it has no children, so empty projects are not drawn as
                // fixed leaves.
                return ( childCount == null || childCount.intValue() >= 1 ? false : null );
            }
            else if ( type.equals( "Process" ) ) {
                Integer childCount = getChildCount( ref );
                // A process counts as a leaf with fewer than two children, and never when its
                // child count is unknown.
                return ( childCount != null && childCount.intValue() < 2 );
            }
            else {
                return true;
            }
    	}
    	
        @Override
        public Value getFieldValue( String name ) {
            return super.getFieldValue( name );
        }
        
    	@Override
    	public void setFieldValue( String name, Value value ) {
    	    Value old = getFieldValue( name );
    	    // Unchanged values are ignored, so the side effects below run only on a real change.
    	    // The current value must not be null.
    	    if ( ! old.equals( value ) ) {
    		super.setFieldValue( name, value );
    		
    		if ( name.equals( treeFieldName + "_start" ) ||
    				name.equals( treeFieldName + "_end" ) ) {
    		    
    		    loadZones();
    		}
    		else if ( name.equals( treeFieldName + "_durationFormat" ) ) {
    		    	setUserPref( null, "durationFormat", value.stringValue() );

    		    	// Closes the open client view before clearing the cached JSON, so the view is
    		    	// rebuilt with the new format.
    		    	Reply reply = ((Gui5Application) application).getCurrentTransaction();
                        reply.close( getRef() );
                        
			// reflect value to full view, update view options
			setGui5Json( null );
			fetchColumnConfig();
                      	application.show( this );
    		}
    		else if ( name.equals( treeFieldName + "_modeperiodic" ) ) {
    		    	boolean isPeriodic = value.booleanValue();
    		    	
        		setUserPrefConfig( "mode.periodic", isPeriodic );
        		Reply reply = ((Gui5Application) application).getCurrentTransaction();
                        reply.close( getRef() );
                        
			// reflect value to full view, update view options
			setGui5Json( null );
                        updateStateId( viewMode, isPeriodic );
                        fetchColumnConfig();
			// update process view caches
			for ( Gui5EnabledView view : getViewList() ) {
                            ((Entry) view).redisplayEntry();
                        }
                      	application.show( this );
    		}
    		// menu config mode has been selected
    		else if ( name.startsWith( treeFieldName + "_config_viewMode-" ) ) {
                            String id = StringUtils.after( name, treeFieldName + "_config_viewMode-");
                            
                            // toggle view mode (config)
                            viewMode = ( id == null ? 0 : Value.toInt( id ) );
                            config.setViewMode( viewMode );
                            
                            // uncheck other
                            for ( Config.ViewMode mode : config.getViewModes( viewMode ) ) {
                                String fieldName = 
                                    treeFieldName + "_config_viewMode-" + mode.id;
                                getDocument().setValue( fieldName, new Value( mode.checked ) );
                            }
                            setUserPref( null, "_config_viewMode", viewMode+"" );
                            
                            // show notice
                            ( (Gui5Application) application ).bubble( 
                                Severity.Info, 
                                application.getCaption( 
                                    "ProjectPlanning",
                                    "Please reopen this view to apply your changes"
				)
			    );
    		}
    		// menu period has been selected
    		else if ( name.startsWith( treeFieldName + "_period_" ) ) {
    		    	String period = StringUtils.after(  name, treeFieldName + "_period_" );
    		    	  
    		    	for ( PeriodMode mode : PeriodMode.values() ) {
    		    	    String fieldName = treeFieldName + "_period_" + mode.name;
    		    	    // The period menu works like radio buttons: only the field matching the
    		    	    // selected period is true.
    		    	    getDocument().setValue( fieldName, new Value( period.equals( mode.name ) ) );
    		    	}
    		    	setUserPref( null, "_period", period );
    		    	// Setting the plain period field calls this method again under another name,
    		    	// so the recursion ends there.
    		    	setFieldValue( treeFieldName + "_period", new Value( period ) );
    		}
    		// menu option has been selected
    		else if ( name.startsWith( treeFieldName + "_config_" ) ) {
    		    	String prefName = StringUtils.after( name, treeFieldName + "_config_" );
    		    	setUserPrefConfig( prefName, value.booleanValue() );
    			
    			// Employee-related options change the data shown per entry, so every entry is
    			// reloaded, not just redisplayed.
    			if ( MenuOption.isEmployeeOption( prefName ) ) {
    			    for ( Gui5EnabledView view : getViewList() ) {
    				((Entry) view).reloadEntry();
    			    }
    			}
    		}
    	    }
    	}
    	
    	public boolean isDirty( String name ) {
    	     return false;
    	}
    	
	public boolean showInTimeline() {
	   return true;
	}
	
    	@Override
    	public boolean hasUnsavedData( boolean isTopLevel ) {
    	    
    	    for ( Gui5EnabledView view : getViewList() ) {
                if ( ( (Entry) view ).hasChanged() ) {
                    return true;
                }
            }
    	    
    	    // Pending undo events count as unsaved data even when no entry reports a change.
    	    return undo.hasUndo();
    	}
    	
    	public String debugChanged( boolean isTopLevel ) {
    	    String debug = undo.debug();
    	    return debug != null ? debug : "";
    	}

    	/** Special fields have no display value. */
        @Override
        public LocalizeableObject getDisplayValue( String fieldName ) {
    	    if ( specialFields.contains( fieldName ) ) {
    		return null;
    	    }
    	    
    	    return super.getDisplayValue( fieldName );
    	}

	public Gui5EnabledView createNewInstance( Gui5Ref ref ) 
	        throws MalformedDocumentLinkException, DataNotFoundException {
	    
	    String instanceId = ref.getInstance();
	    
	    // reuse already loaded project
	    if ( J.equal( getRef().getInstance(), ref.getInstance() ) ) {
		return this;
	    }
	    // construct new view for project
	    else {
		DocumentLink projectLink = new DocumentLink( instanceId );
		Document project = application.load( projectLink );
		return Gui5ProjectPlanningAction.createView( (Gui5Application) application, project );
	    }
	    
	}
	
	protected void updateStructure( Gui5EnabledView view, Gui5EnabledView parent ) {

	    Document document = view.getDocument();
	    Document pDocument = parent.getDocument();
	    String type = document.getType();
	    String pType = pDocument.getType();
	    
	    if ( "Project".equals( pType ) ) {
		if ( "Project".equals( type ) ) {
		    Value value = new Value( pDocument );
		    // Only written when different, so an unchanged parent does not mark the document
		    // changed.
		    if ( ! value.equals( document.getValue( "ParentProject" ) ) ) {
			document.setValue( "ParentProject", value );
		    }
		}
		else if ( "Milestone".equals( type ) ) {
		    Value value = new Value( pDocument );
		    if ( ! value.equals( document.getValue( "Project" ) ) ) {
			document.setValue( "Project", value );
		    }
		}
		else if ( "Process".equals( type ) ) {
		    // keep the process's project reference in sync with its parent
		    de.norvovex.pmkernel.Process entity = (de.norvovex.pmkernel.Process) ((Entry) view).getEntity();
		    Project project = new ProjectDocument( pDocument );
		    // The project reference is only rewritten when it is missing or points to a different
		    // project id, which avoids marking the document changed when nothing moved.
		    if ( entity.getProject() == null 
		        || ! project.getId().equals( entity.getProject().getId() ) ) {
			entity.setProject( project );
			document.setValue( "Project", new Value( pDocument ) );
		    }
		}
	    }
	    else if ( "Process".equals( pType ) ) {
		if ( "Job".equals( type ) ) {
		}
	    }
	}
	
    	protected void afterLoad( Gui5EnabledView entry ) {
    	    if ( entry != null ) {
    		if ( entry instanceof ProcessEntry ) {
    		}
    		else if ( entry instanceof ProjectEntry ) {
    		}
    	    }
    	}
    	
    	protected void afterAdd( 
    		Gui5EnabledView entry, 
    		Gui5EnabledView parent, 
    		boolean isMove
	) {
    	    Document document = entry.getDocument();

    	    // Defaults are only applied to new, not yet persisted documents, and undo is suspended
    	    // so these preset values are not recorded as user changes.
    	    if ( document.getChangeState().notPersistent() ) {
                    undo.suspend();

    		((Entry) entry).setAutoMove( false );
    		entry.setFieldValue( "start", parent.getFieldValue( "start" ) );
    		entry.setFieldValue( "end", parent.getFieldValue( "end" ) );
    		((Entry) entry).setAutoMove( true ); 

    		String type = document.getType();
    		String parentType = parent.getDocument().getType();
    		
    		if ( "Process".equals( type ) ) {
    		    if ( projectile.getSettings().getPresetUserProjectPlannings() ) {
    			entry.setFieldValue( "Employee", new Value( projectile.getUser().createDocumentLink() ) );
    		    }
    
    		    entry.setFieldValue( "EstimatedTime", new Value( 0.0d ) );
    		}
    		if ( "Job".equals( type ) && parentType.equals( "Process" ) ) {
    		    entry.setFieldValue( "Project", parent.getFieldValue( "Project" ) );
    		    entry.setFieldValue( "ProcessId", parent.getFieldValue( "ProcessId" ) );
    		    entry.setFieldValue( "ProcessNumber", parent.getFieldValue( "ProcessNumber" ) );
    		    entry.setFieldValue( "EstimatedTime", new Value( 0.0d ) );
    		    
    		    addJobToProcess(
    			(de.norvovex.pmkernel.Process) ((Entry) parent).getEntity(),
    			(Job) ((Entry) entry).getEntity()
			);
    		}
    		
    		undo.resume();
    	    }
    	    
    	    // Moves are recorded by afterEntryMove as a MoveEvent, so no AddEvent is added here.
    	    if ( isMove ) {
                return;
            }
    	    
            undo.add( new AddEvent( entry, parent ) );
    	}
    	
    	private void addJobToProcess( de.norvovex.pmkernel.Process process, Job job  ) {
    	    // check, if the job is already a part of the process
    	    int hash = job.getDocument().hashCode();
    	    boolean add = true;
    	    for ( Job j : process.getJobs() ) {
    		if ( hash == j.getDocument().hashCode() ) {
    		    add = false;
    		    break;
    		}
    	    }
    
    	    if ( add ) {
    		process.getJobs().add( job );
    	    }
    	}
    	
    	protected void afterChildAdd( Gui5EnabledView entry ) {
    	    if ( entry instanceof ProcessEntry ) {
            	// Job times are only spread when the calculateJobPT menu preference is on, falling
            	// back to the config default.
            	if ( isUserPrefConfig( "menu", "calculateJobPT", config.getCalculateJobPT() ) ) {
        		calculateJobEstimatedTime( entry );
            	}
    	    }
    	}
    	
    	protected void afterEntryMove( 
    	        Gui5Ref entry, 
    	        Gui5Ref oldParent, 
    	        Gui5Ref newParent, 
    	        int oldIndex, 
    	        int newIndex 
    	) {
            undo.add( new MoveEvent( entry, oldParent, newParent, oldIndex, newIndex ) );
    	}
    	
    	/** Recalculates the timespan and the estimated time sum of a reloaded entry. */
    	protected void afterEntryReload( Gui5EnabledView view ) {
	    calculateTimespan( view );
	    
	    // set estimated time even if we dont want to calc end dates
	    view.setFieldValue( "EstimatedTime", sumChildren( view.getRef(), "EstimatedTime" ) );
    	}
    	
    	public void suggest() {
    	    Map<Gui5Ref,CalculationStep> steps = new HashMap<>();
    	    List<CalculationStep> roots = new ArrayList<>();
    	    Map<Gui5Ref,List<Timing>> allTimings = new HashMap<>();
    	    SortedMap<DateTime,Document> projectsCache = new TreeMap<>();
    	    
    	    for ( Gui5EnabledView view : getViewList() ) {
    		if ( ! ( view instanceof ProcessEntry )
    		    && ! ( view instanceof MilestoneEntry )
    		) continue;
    		
    		CalculationStep step = new CalculationStep( view );
    		// Entries with no predecessor are the roots from which the schedule is propagated,
    		// starting at the project start.
    		if ( view.getFieldValue( "pre" ).isNull() ) {
    		    roots.add( step );
    		}
    		steps.put( view.getRef(), step );
    	    }
    
    	    // collect the timings by predecessor
    	    for ( Gui5Ref ref : timings.keySet() ) {
    		Map<Gui5Ref,Timing> map = timings.get( ref );
    		
    		for ( Gui5Ref pre : map.keySet() ) {
    		    Timing timing = map.get( pre );
    		    List<Timing> timings0 = allTimings.get( pre );
    		    if ( timings0 == null ) {
    			timings0 = new ArrayList<>();
    			allTimings.put( pre, timings0 );
    		    }
    		    timings0.add( timing );
    		}
    	    }
    	    
    	    for ( Gui5Ref ref : steps.keySet() ) {
    		CalculationStep step = steps.get( ref );
    		List<Timing> timings = allTimings.get( ref );
    		if ( timings != null ) {
    		    for ( Timing timing : timings ) {
    			// The successor may be null when the timing points to an entry that is neither
    			// process nor milestone or is no longer in the view list; addSuccessor receives it
    			// as is.
    			CalculationStep succ = steps.get( timing.next );
    			step.addSuccessor( timing, succ );
    		    }
    		}
    	    }
    	    
    	    DateTime start = getProject().getFieldValue( "start" ).dateTimeValue();
    	    
    	    for ( CalculationStep step : roots ) {
        		step.applyTiming( start, null, 0, projectsCache );
    	    }
    	    
    	    // Auto-move is switched off while writing the calculated dates, so setting start does
    	    // not shift end before the calculated end is written.
    	    for ( CalculationStep calc : steps.values() ) {	 
		Gui5EnabledView view = calc.view;
		((Entry) view).setAutoMove( false );
		view.setFieldValue( "start", new Value( calc.start ) );
		view.setFieldValue( "end", new Value( calc.end ) );
		((Entry) view).setAutoMove( true );
    	    }
    	}
    
    	/** Distributes the process estimated time over its jobs in whole units, the remainder going to the first jobs. */
    	private void calculateJobEstimatedTime( Gui5EnabledView process ) {
    	    Set<StructureInfo> infos = getStructure( process.getRef() );
    	    
    	    double total = process.getFieldValue( "EstimatedTime" ).doubleValue();
    	    
    	    int jobCount = infos.size();
    	    // Integer division by jobCount: with no jobs under the process this throws
    	    // ArithmeticException, so callers must only invoke it when the process has at least
    	    // one job.
    	    int baseTime = (int) total / jobCount;
    	    // Remainder units handed out one per job. Example: total 10 over 3 jobs gives base 3
    	    // and remainder 1, so the first job gets 4 and the others 3; total 10.5 gives
    	    // remainder 1.5, so the jobs get 4, 3.5 and 3.
    	    double time = total % jobCount;
    	    
    	    for ( StructureInfo info : infos ) {
    		Gui5EnabledView jobView = getView( info.getRef() );
        		jobView.setFieldValue( "EstimatedTime", new Value( (double) baseTime 
        		    + ( time > 0 ? ( time > 1 ? 1 : time ) : 0 ) 
        		) );
        		// Decremented per job so at most one extra unit (or the final fraction) goes to
        		// each job until the remainder is spent; once it is negative the other jobs get
        		// only the base.
        		time--;
    	    }
    	}
    
    	public void afterSet( Entry entry, String field, Value value, Value old ) {
    	    if ( "start".equals( field ) || "end".equals( field ) ) {
    		if ( !value.isNull() ) {
		    // A non-null result is a changed end date caused by moving with plannings; when start
		    // changed, both start and the new end are propagated.
		    Value changedEnd = moveWithPlannings( entry, field, old, value );
		    if ( changedEnd == null ) {
			onTimespanChange( entry, field, value );
		    }
		    else {
			if ( field.equals( "end" ) ) {
			    onTimespanChange( entry, field, changedEnd );
			}
			else {
			    onTimespanChange( entry, field, value );
			    onTimespanChange( entry, "end", changedEnd );
			}
		    }
		    
		    // Milestones have no duration: their end follows their start.
		    if ( entry instanceof MilestoneEntry 
			&& field.equals( "start" )
		    ) {
			onTimespanChange( entry, "end", value );
		    }
    		}
    	    }
    	    else if ( field.equals( "EstimatedTime" )
    		|| field.equals( "planned" )
    	    ) {
	    	    if ( field.equals( "EstimatedTime" ) 
	    	        && isUserPrefConfig( "menu", "calcEndDates", config.getCalcEndDates() ) ) {
	    		checkWorkingTime( entry );
	    	    }
	    	    else {
		    	    double oldValue = old.doubleValue();
		    	    double newValue = value.doubleValue();
		    	    // Editability of duration changes only when the value crosses zero in either
		    	    // direction.
		    	    if ( ( oldValue == 0 && newValue > 0 ) 
		    	        || ( oldValue > 0 && newValue == 0 ) ) {
		    		updateEditable( entry, "duration" );
		    	    }
	    	    }
	    	    entry.updatePlannedColor( false );
	    	    
	    	    // update the sum in the parent view
	    	    Gui5EnabledView parentView = getParentView( entry.getRef() );
	    	    // Keeps the parent's sum current; setting it on the parent triggers the same
	    	    // handling one level up.
	    	    if ( parentView != null ) {
	    		parentView.setFieldValue( field, sumChildren( parentView.getRef(), field ) );	
	    	    }
    	    }
    	    else if ( field.equals( "Fixed" ) ) {
    		updateChildren( entry.getRef(), field, value );
    		updateEditable( entry );
    	    }
    	    else if ( field.equals( "External" ) ) {
    		updateChildren( entry.getRef(), field, value );
    	    }
    	    else if ( field.equals( "Description" )
    		    || field.equals( "ProcessNumber" )
    	    ) {
    		if ( entry instanceof ProcessEntry ) {
    		    updateChildren( entry.getRef(), field, value );
    		}
    	    }
    	    else if ( field.equals( "Unit" )
    		    || field.equals( "Occupation" )
    	    ) { 
        		if ( entry instanceof ProcessEntry ) {
        		    if ( ((ProcessEntry) entry).isSingle() ) {
        			updateChildren( entry.getRef(), field, value );
        		    }
        		}
    	    }
    	    else if ( field.equals( "duration" ) ) {
    		if ( entry instanceof ProcessEntry ) {
    		    updateChildren( entry.getRef(), field, value );
    		}
    		else if ( entry instanceof JobEntry ) {
    		    ((JobEntry) entry).setDuration( value );
    		}
    		// cell has changed
    		entry.getNonPersistentDocument().setValue( "duration", new Value( (byte) 1 ) ); 
    		entry.getNonPersistentDocument().getValue( "duration" ).setUnchanged();
    	    }
    	    else {
        		Value handDown = null;
        		if ( entry instanceof ProjectEntry ) {
        		    handDown = entry.getFieldProperty( field, "HandDownDialog" );
        		}
        		else if ( entry instanceof ProcessEntry ) {
        		    Gui5EnabledView parent = getParentView( entry.getRef() );
        		    if ( parent != null ) {
        			handDown = parent.getFieldProperty( field, "HandDownDialog" );
        		    }
        		}
        		
        		if ( handDown != null ) {
        		    if ( handDown.booleanValue() ) {
        			updateChildren( entry.getRef(), field, value );
        		    }
        		}
    	    }

    	    // Changes to planned are not undoable and are never recorded.
    	    if ( ! field.equals( "planned" ) ) {
            	undo.add( 
            		new ValueChangeEvent( entry, field, old, value )
            	);
    	    }
            
            Set<String> dirty = dirtyFields.get( entry.getRef() );
            if ( dirty == null ) {
                dirty = new HashSet<>();
                dirtyFields.put( entry.getRef(), dirty );
            }
            dirty.add( field );
            
            // ProcessNumber was changed -> also mark Number as dirty
            if ( field.equals( "ProcessNumber" ) && entry instanceof ProcessEntry ) {
                dirty.add( "Number" );
            }
	}

    private class Exceeding
    {

        private Entry entry;

        private double planned;
        private double plannable;
        private double maxTimeExceeding;

        public Exceeding( Entry entry, double planned, double plannable, double maxTimeExceeding )
        {
            super();
            this.entry = entry;
            this.planned = planned;
            this.plannable = plannable;
            this.maxTimeExceeding = maxTimeExceeding;
        }

        public String getMessage()
        {
            String duration = getFieldValue( treeFieldName + "_durationFormat" )
                .stringValue();
            String unit = application.getCaption( "Value.DurationFormat", duration );
            double factor = 1d;
            // Durations are stored in hours; format "2" shows days, using the user's hours per
            // day, and "4" shows months at HoursPerMonth, 160 when that property is not set. Any
            // other format divides by 1.
            if( duration.equals( "2" ) )
            {
                factor = application.getUserHoursPerDay();
            }
            else if( duration.equals( "4" ) )
            {
                factor = application.getSystemProperty( "HoursPerMonth", new Value( 160.0 ) )
                    .doubleValue();
            }
            String message = new LocalizedString( "ProjectPlanning",
                "$0: $1 $2 exceeds maximum of $3 $4", entry.getDocument(),
                Value.round( planned / factor, 3 ), unit, Value.round( plannable / factor, 3 ), unit )
                    .toString( application );
            if( config.getIgnoreTimeExceeding() )
            {
                // The allowed ceiling is plannable time raised by a percentage, e.g. 40 h
                // plannable with maxTimeExceeding 10 gives 44 h.
                double max = plannable * (1 + maxTimeExceeding / 100);
                message += "\n" + new LocalizedString( "ProjectPlanning",
                    "Exceeding less than $0 $1 is allowed", Value.round( max / factor, 3 ), unit ).toString( application );
            }

            return message;
        }

    }
    
    private void updateEditable(Gui5EnabledView entry)
    {
        List<ListColumn> columns = columnConfig.getColumns();
        List<String> fields = new ArrayList<>( columns.size() );
        for(ListColumn col : columns)
        {
            String name = col.getField();
            if( entry.hasField( name ) )
            {
                fields.add( name );
            }
        }
        Gui5Application.updateEditable(entry, fields );
    }
    
    private void updateEditable(Gui5EnabledView entry, String field)
    {
        List<String> fields = new ArrayList<>();
        fields.add( field );
        Gui5Application.updateEditable(entry, fields );
    }

    private void updateChildren(Gui5Ref ref, String field, Value value)
    {
        for(StructureInfo info : getStructure( ref ))
        {
            Gui5EnabledView view = getView( info.getRef() );
            if(view!=null)
                view.setFieldValue( field, value );
        }
    }
    
    protected Value sumChildren(Gui5Ref ref, String field)
    {
        double sum = 0D;
        for(StructureInfo info : J.iterable( getStructure( ref ) ))
        {
            Gui5EnabledView view = getView( info.getRef() );
            if(view!=null)
            {
                Value time = view.getFieldValue(field);
                sum += time.doubleValue();
            }
        }
        return new Value( sum );
    }

    public Gui5EnabledView getEntryView( Gui5Ref entryRef )
    {
        return (Gui5EnabledView) getView( entryRef );
    }

    private void onTimespanChange( Entry entry, String field, Value value )
    {
        Gui5Ref ref = entry.getRef();
        Entry parent = (Entry) getParentView( ref );
        if( parent != null )
        {
            Value pValue = parent.getFieldValue( field );
            // A child that starts earlier or ends later than its parent widens the parent
            // directly; otherwise the parent may shrink, so its bound is recomputed from all
            // children.
            if( "start".equals( field ) && value.compareTo( pValue ) < 0
                || "end".equals( field ) && value.compareTo( pValue ) > 0 )
            {
                // Auto-move is switched off so that setting one bound does not shift the whole
                // parent bar; calculateDate does the same.
                parent.setAutoMove( false );
                parent.setFieldValue( field, value );
                parent.setAutoMove( true );
            }
            else
            {
                calculateDate( parent, field );
            }
        }
    }

    protected void calculateTimespan( Gui5EnabledView entry )
    {
        calculateDate( entry, "start" );
        calculateDate( entry, "end" );
    }

    protected void calculateDate( Gui5EnabledView entry, String field )
    {
        Gui5Ref ref = entry.getRef();
        Value value = null;
        // A cached fixed range is the starting bound, so children can only widen it, never narrow
        // it.
        SimpleRange<Value> fixedRange = timeSpanCache.get(ref);
        if(fixedRange!=null)
            value = field.equals( "start" ) ? (Value) fixedRange.getLowValue()
                    : (Value) fixedRange.getHighValue();
        for(StructureInfo info : getStructure( ref ))
        {
            Gui5EnabledView view = getView( info.getRef() );
            if( view != null )
            {
                Value date = view.getFieldValue( field );
                // A milestone has no separate end, so its start counts as its end.
                if(view instanceof MilestoneEntry && "end".equals( field ) )
                    date = view.getFieldValue( "start" );
                if( J.notNull( date )
                    && (value == null
                        || "start".equals( field ) && date.compareTo( value ) < 0
                        || "end".equals( field ) && date.compareTo( value ) > 0) )
                    value = date;
            }
        }
        // Writing only on a real difference avoids marking an unchanged field as changed.
        if(value != null && !value.equals( entry.getFieldValue( field ) ) )
        {
           ((Entry) entry).setAutoMove( false );
           entry.setFieldValue( field, value );
           ((Entry) entry).setAutoMove( true );
        }
    }
    
    @Override
    protected void modifyProblem(Problem problem, Gui5EnabledView view )
    {
        if(problem.name!=null)
        {
            Entry entry = (Entry) view;
            if(problem.name.equals( entry.getStartField() ))
                problem.name = "start";
            else if(problem.name.equals( entry.getEndField() ))
                problem.name = "end";
        }
        super.modifyProblem( problem, view );
    }

    protected Gui5EnabledView createView( Document document, Gui5Ref ref )
    {
        // Building the view sets fields, and suspending undo keeps those sets out of the undo
        // history; the resume at the end must stay paired with this call.
        undo.suspend();
        String type = document.getType();
        Entry entry = null;
        if( type.equals( "Project" ) )
            entry = new ProjectEntry( document, this );
        else if( type.equals( "Milestone" ) )
            entry = new MilestoneEntry( document, this );
        else if( type.equals( "Process" ) )
            entry = new ProcessEntry( document, this, ref );
        else if( type.equals( "Job" ) )
            entry = new JobEntry( document, this );

        // Processes and milestones get a running index, starting at 1, by which they can be named
        // as predecessors; the index is reset to unchanged so that it does not count as an edit.
        if( type.equals( "Process" ) ||  type.equals( "Milestone" ))
        {
            preIndexMap.put( predecessorIndexSeed + "", entry );
            entry.setFieldValue( "preIdx", new Value( predecessorIndexSeed++ ) );
            entry.getFieldValue( "preIdx" ).setUnchanged();
        }
        if( entry != null )
        {
            for(Config.Column column: config.getColumns())
            {
                // Configured columns the document lacks are added as disabled, non-persistent
                // fields so every row exposes the same columns.
                if( !entry.hasField( column.field ))
                {
                    entry.addSpecialField( column.field, column.type.byteValue() );
                    entry.getNonPersistentDocument().setProperty( column.field, "Enabled", false );
                    entry.initializeSpecialField( column.field, column.type );
                }
            }
            entry.setRef( ref );
            entry.setParentView( this );

            CommitBuffer commitBuffer = ((Gui5Application) application).getCommitBuffer();
            CommitBufferEntry oldEntry = commitBuffer.get( ref );
            // A new ref has every column pushed to the client; a view rebuilt for a ref already in
            // the commit buffer keeps the old start, end and gantt values, so rebuilding does not
            // lose unsaved schedule edits.
            if( oldEntry == null )
            {
                CommitBufferEntry newEntry = commitBuffer.put( entry );
                for(ListColumn column : columnConfig.getColumns())
                    newEntry.update( column.getField() );
                newEntry.update( "type" );
                newEntry.update( "link" );
                newEntry.update( "Number" );
            }
            else
            {
                Entry oldView = (Entry) oldEntry.getView();
                Document nonPersistentDocument = entry.getNonPersistentDocument();
                nonPersistentDocument.setValue( "start", oldView.getFieldValue( "start" ) );
                nonPersistentDocument.setValue( "end", oldView.getFieldValue( "end" ) );
                nonPersistentDocument.setValue( "gantt", oldView.getFieldValue( "gantt" ) );
                commitBuffer.get( ref ).changeView( entry );
            }
        }

        undo.resume();
        return entry;
    }

    protected Document createDocument( Document parent, String field, String type )
    {
        String store = application.getDefaultDatastore().getName();
        Value allowed = parent.getProperty( field, "AllowedDocumentType" );
        if( J.notNull( allowed ) )
        {
            type = allowed.stringValue();
            // An allowed type written as "store.type" also names the datastore; without a dot the
            // default datastore is used.
            int sep = type.indexOf( '.' );
            if( sep != -1 )
            {
                store = type.substring( 0, sep );
                type = type.substring( sep + 1 );
            }
        }
        if( store != null && type != null )
        {
            // Jobs are never created directly under a project, so no document is returned and the
            // caller gets null.
            if( "Project".equals( parent.getType() )
                && "Job".equals( type ) )
                return null;
            Datastore datastore = application.getDatastore( store );
            Document newDocument = application.getTemplate( type )
                .createQuietly( application, datastore );
            if( type.equals( "Process" ) )
            {
                // Automatic numbering is switched off while the process is new; with virtual
                // processes off, the process number is preset to 0.
                newDocument.autoNumbersAfterCreate( false );
                
                if(!VirtualProcesses.active())
                    newDocument.setValue( "ProcessNumber", new Value((byte)0) );
                
                // Notification is off while the project link is set so that setting it does not
                // fire change handlers on a document that is still being built.
                newDocument.setNotifyOn( false );
                newDocument.setValue( "Project", new Value( parent ) );
                newDocument.setNotifyOn( true );
            }
            // The template values count as unchanged, so only the user's edits are copied on
            // insert in beforeEntrySave.
            newDocument.setUnchanged();
            return newDocument;
        }
        return null;
    }

    protected boolean beforeSave()
    {
        if( !checkEntries() )
        {
            return false;
        }

        List<Exceeding> exceedings = new ArrayList<>();
        for(Gui5EnabledView view : getViewList())
        {
            Exceeding exceeding = checkWorkingTime( (Entry) view );
            if( exceeding != null )
            {
                exceedings.add( exceeding );
            }
        }

        if( !exceedings.isEmpty() )
        {
            showChangeDialog( exceedings );
        }

        // Saving proceeds only when no entry fails validation and no job overruns its employee's
        // plannable time.
        return exceedings.isEmpty();
    }

    protected void beforeEntrySave( Gui5EnabledView entry, Gui5EnabledView parent )
    {
        Document document = entry.getDocument();
        String type = document.getType();
        boolean isJob = type.equals( "Job" );
        boolean isProcess = type.equals( "Process" );
        boolean isMilestone = type.equals( "Milestone" );
        boolean isProject = type.equals( "Project" );

        boolean setUnchanged = false;
        // An entry not yet stored is re-created as a child of its parent's collection, and only
        // the fields the user changed are copied onto it.
        if( document.getChangeState() == ChangeState.NeedInsert )
        {
            Document parentDocument = parent.getDocument();
            String fieldName = isProject ? "Subprojects"
                    : isProcess ? "Processes"
                        : isJob ? "Jobs"
                            : isMilestone ? "Milestones" : null;
            Document newDocument = parentDocument.createNew( fieldName );
            // A new process takes its process id and number from a job created for that purpose;
            // without virtual processes its automatic job creation is turned off, and the document
            // is reset to unchanged at the end of this method.
            if(isProcess)
            {
                Document newJob = application.getTemplate( "Job" ).createQuietly(application, application.getDefaultDatastore());
                newJob.autoNumbersAfterCreate( false );
                
                newJob.setValue( "Project", new Value( parentDocument ) );
                
                newDocument.setValue("ProcessId", newJob.getValue( "ProcessId" ));
                newDocument.setValue("ProcessNumber", newJob.getValue( "ProcessNumber" ));
                
                if(!VirtualProcesses.active())
                {
                    newDocument.setProperty( "AutoJobCreation", false );
                    setUnchanged = true;
                }
            }
            newDocument.setNotifyOn( false );
            for( int i=0; i<document.size(); i++ )
            {
                Value value = document.getValue( i );
                boolean ignoreField = false;
                // A subproject's Number is never copied so that the new document keeps its own
                // numbering.
                if(isProject && document.getName(i).equals( "Number" ))
                    ignoreField = true;
                if( value.hasChanged() && !ignoreField )
                {
                    newDocument.setValue( document.getName( i ), value );
                }
            }
            newDocument.setNotifyOn( true );
            if( isProcess )
            {
                newDocument.setValue( "Project", new Value( parentDocument ) );
                de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) ((Entry) entry).getEntity();
                process.setProject( new ProjectDocument( parentDocument ) );
                // The jobs of a new process are cleared on the entity.
                process.setJobs( null );
                newDocument.setValue( "Jobs", 7 );
            }
            else if( isJob )
            {
                newDocument.autoNumbersAfterCreate( false );
                newDocument.setValue( "Process", new Value( parentDocument ) );
                newDocument.setValue( "ProcessId", parentDocument.getValue( "ProcessId" ) );
                newDocument.setValue( "ProcessNumber", parentDocument.getValue( "ProcessNumber" ) );
                // A new job is linked both ways, in the parent's Jobs collection and in the
                // process entity's job list, so document and entity stay in step.
                parentDocument.collectionValue( "Jobs" ).add( new Value( newDocument ) );

                de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) ((Entry) parent).getEntity();
                Job newEntity = new Job( newDocument );
                process.getJobs().add( newEntity );
                ((Entry) entry).setEntity( newEntity );
            }
            document = newDocument;
            entry.setDocument( document );
        }
        else
        {
            if( isJob )
            {
                Job job = (Job) ((Entry) entry).getEntity();
                // An existing job is tied to the project two levels up, the parent of its process.
                Project project = new ProjectDocument(getParentView( parent.getRef() ).getDocument() );
                job.setProject( project );
            }
        }
        int index = document.getIndex( "Description" );
        // An empty description is filled with the entry's number.
        if( index > -1 && document.getValue( index ).isNull() )
        {
            document.setValue( index, entry.getFieldValue( "Number" ) );
        }
        // A milestone with no employee always gets the current user; a job gets the user only when
        // the preset setting is on.
        if( (isJob || isMilestone) && J.isNull( document.getValue( "Employee" ) ) )
        {
            if(isJob)
            {
                if(projectile.getSettings().getPresetUserProjectPlannings())
                    document.setValue( "Employee", projectile.getUser().createDocumentLink() );
            }
            else
            {
                document.setValue( "Employee", projectile.getUser().createDocumentLink() );
            }
        }
        if( (isJob || isProcess) && J.isNull( document.getValue( "Occupation" ) ) )
        {
            Value presetProp = document.getProperty( "Occupation", "PresetOccupation" );
            // True if the field does not have the property "PresetOccupation"
            boolean preset = true;
            // An explicit PresetOccupation value decides; when it is missing or null, the default
            // occupation is applied.
            if( presetProp != null && !presetProp.isNull() )
                preset = presetProp.booleanValue();
            if( preset )
                document.setValue( "Occupation", projectile.getDefaultOccupation() );
        }
        if( setUnchanged )
        {
            document.setUnchanged();
        }
    }

    private void loadTrackedTime()
    {
        boolean showTrackings = isUserPrefConfig( "menu", "showTrackings", config.getShowTrackings() );
        if( showTrackings )
        {
            for( Gui5EnabledView entry : getViewList() )
            {
                if(entry instanceof JobEntry)
                {
                    JobEntry jobEntry = (JobEntry) entry;
                    Document jobDocument = entry.getDocument();
                    jobEntry.addSpecialField( "trackBegin", jobDocument.getValueForView(jobDocument.getIndex( "StartTracked" ),true));
                    jobEntry.addSpecialField( "trackEnd", jobDocument.getValueForView(jobDocument.getIndex( "EndTracked" ),true));
                }
                else
                {
                    ((Entry) entry).addSpecialField( "trackBegin", (byte) 4 );
                    ((Entry) entry).addSpecialField( "trackEnd", (byte) 4 );
                }
            }
        }
    }

    private void loadPlannedTime()
    {
        if( config.hasColumn( "planned" ) )
        {
            for( StructureInfo info : getStructure( null ) )
            {
                // The value is read only for its side effect of loading the planned time; the
                // result is discarded.
                getView( info.getRef() ).getFieldValue( "planned" );
            }
        }
    }

    private boolean checkEntries()
    {
        return checkEntries( null );
    }

    private boolean checkEntries( Gui5Ref ref )
    {
        boolean savable = true;

        if( ref != null )
        {
            Gui5EnabledView view = getView( ref );
            Document document = view.getDocument();
            if( document.getType().equals( "Job" ) )
            {
                // A missing employee is an error only on unsaved jobs, and only when the current
                // user will not be preset in its place.
                if( document.getChangeState().notPersistent() )
                {
                    String field = "Employee";
                    if( J.isNull( document.getValue( field ) )
                        && !projectile.getSettings().getPresetUserProjectPlannings() )
                    {
                        addProblem( createProblem( ref, field, Loc.system( "NotNull" ) ),
                            view );
                        savable = false;
                    }
                }
                Value start = view.getFieldValue( "start" );
                Value end = view.getFieldValue( "end" );
                if( start.isNull() || end.isNull() )
                {
                    if( start.isNull() )
                    {
                        addProblem(
                            createProblem( ref, "start", Loc.system( "NotNull" ) ),
                            view );
                    }

                    if( end.isNull() )
                    {
                        addProblem(
                            createProblem( ref, "end", Loc.system( "NotNull" ) ),
                            view );
                    }

                    savable = false;
                }
                else if( start.compareTo( end ) > 0 )
                {
                    LocalizedString text = new LocalizedString( "Validity",
                        "Dates of begin and end of job in wrong order" );
                    addProblem( createProblem( ref, "end", text ), view );
                    savable = false;
                }
            }
        }

        // Children are always checked, even after a failure, so every problem in the tree is
        // reported at once.
        final Set<StructureInfo> infos = getStructure( ref );
        if( infos != null )
        {
            for( final StructureInfo info : infos )
            {
                if( !checkEntries( info.getRef() ) )
                    savable = false;
            }
        }
        return savable;
    }

    private Problem createProblem( Gui5Ref ref, String field, LocalizedString message )
    {
        Gui5Ref targetRef = ref;
        Gui5Ref parentRef = getParentRef( ref );
        // When the entry is its parent's only child, the problem is shown on the parent row, which
        // stands for that child.
        if( getStructure( parentRef ).size() == 1 )
        {
            targetRef = parentRef;
        }

        Problem problem = new Problem();
        problem.ref = targetRef;
        problem.name = field;
        problem.message = message.toString( application );
        problem.severity = Severity.Error;

        return problem;
    }

    private Exceeding checkWorkingTime( Entry entry )
    {
        if( entry instanceof JobEntry )
        {
            if( !needCheckWorkingTime(entry.getDocument()) )
                return null;

            Job job = (Job) entry.getEntity();
            double time = job.getEstimatedTime();
            Date start = job.getBeginDatePlanning();
            Date end = job.getEndDatePlanning();
            Employee employee = job.getEmployee();
            // Jobs with no time, a missing date or employee, reversed dates, closed status, or
            // unlimited planning are not checked.
            if( time <= 0 || start == null || end == null || employee == null )
                return null;

            if( end.before( start ) )
                return null;
            
            if(job.isClosed())
                return null;

            if( employee.getUnlimitedPlanable() || (Employees.isAbstract(employee.getStatus()) && projectile.getSettings().getuseAbstractEmployeesUnlimited()) )
                return null;

            // starting an empty map, so the calculations done here have no influence to other calculations
            SortedMap<DateTime, Document> projectsCache = new TreeMap<>();
            JobTimeCalculation result = calculateTime( employee, start, end, time, projectsCache );
            DateTime calculatedEnd = result.calculatedEnd;
            double calculatedTime = result.calculatedTime;
            // The job overruns when the calculated end falls after the planned end, or when the
            // calculated end has year 1, which this method treats as "time could not be placed"; a
            // year above 1 is required before the calculated end is written back.
            if( end.compareTo( calculatedEnd.getTime() ) < 0 || calculatedEnd.get( Calendar.YEAR ) == 1 )
            {
                // Only a response setting of 2 makes an overrun act here; every other setting lets
                // the job pass this check unchanged.
                if( projectile.getSettings().getEstimatedTimeCheckResponse() != 2 )
                    return null;

                if( checkTimeMode == CheckTimeMode.ChangeEnd
                    || isUserPrefConfig( "menu", "calcEndDates",
                        config.getCalcEndDates() ) )
                {
                    if( calculatedEnd.get( Calendar.YEAR ) > 1 )
                    {
                        entry.setAutoMove( false );
                        entry.setFieldValue( "end", new Value( calculatedEnd ) );
                        entry.setAutoMove( true );
                    }
                    else
                    {
                        // With no usable end date the time is adjusted instead; a single-job
                        // process carries the estimate on the process row, otherwise the job row
                        // holds it.
                        ProcessEntry process = (ProcessEntry) getParentView( entry.getRef() );
                        if( process.isSingle() )
                        {
                            process.setFieldValue( "EstimatedTime", new Value( calculatedTime ) );
                        }
                        else
                        {
                            entry.setFieldValue( "EstimatedTime", new Value( calculatedTime ) );
                        }

                        ViewDialog dialog = new ViewDialog( (byte) 2,
                            application.getCaption( "ProjectPlanning", "Abandoned time check" ),
                            null );
                        showDialog(dialog);
                    }
                }
                else if( checkTimeMode == CheckTimeMode.ChangeTime )
                {
                    ProcessEntry process = (ProcessEntry) getParentView( entry.getRef() );
                    if( process.isSingle() )
                    {
                        process.setFieldValue( "EstimatedTime", new Value( calculatedTime ) );
                    }
                    else
                    {
                        entry.setFieldValue( "EstimatedTime", new Value( calculatedTime ) );
                    }
                }
                else if( checkTimeMode == CheckTimeMode.Ignore )
                {
                    // In Ignore mode an overrun is dropped only when it stays within the tolerance
                    // the employee's calendar allows; larger overruns are still reported.
                    if( de.norvovex.project.Job.ignoreTimeExceeding( employee, time, calculatedTime ) )
                    {
                        return null;
                    }
                }
                else
                {
                    // The default mode, ShowDialog, falls through to here and reports the overrun,
                    // so beforeSave refuses to save until the user picks a mode.
                    double maxTimeExceeding = employee.getCalendar().getMaxTimeExceeding();
                    return new Exceeding( entry, time, calculatedTime, maxTimeExceeding );
                }
            }
        }

        return null;
    }

  public boolean useCapacity() {
    return config.getUseCapacity();
  }
  /*
   * null values are not cached
   */
  private Map<String, Boolean> configCache = new HashMap<>();

  private boolean isUserPrefConfig(String category, String name, Boolean defaultValue) {
    Boolean value = getUserPrefConfig(category, name);
    return value != null ? value : defaultValue;
  }

  private boolean isActive(MenuOption option, boolean defaultValue) {
    return isUserPrefConfig(option.category, option.name, defaultValue);
  }

  private Boolean getUserPrefConfig(String category, String name) {
    String key = "config." + category + "." + name;
    // Only values that were found are cached, so a missing setting is looked up again on each
    // call.
    Boolean value = configCache.get(key);
    if (value != null) {
      return value;
    }
    // try with a new scheme
    String newConfig = getUserPref(null, key);
    if (newConfig != null) {
      value = Value.toBoolean(newConfig);
    }
    // Settings stored under the "config." key take precedence; the older JSON "configuration"
    // preference is read only when no such key exists.
    if (value == null) {
      // fall back to the old configuration format
      String config = getUserPref(null, "configuration");
      if (config != null) {
        try {
          JSONObject json = new JSONObject(config);
          if (category.equals("menu")) {
            value = json.getJSONObject(category).getBoolean(name);
          } else if (category.equals("periods")) {
            JSONArray array = json.getJSONArray(category);
            for (int i = 0; i < array.length(); ++i) {
              if (array.getString(i).equals(name)) {
                value = true;
                break;
              }
            }
          }
        } catch (JSONException ex) {
          // malformed configuration is ignored
        }
      }
    }
    if (value != null) {
      configCache.put(key, value);
    }
    return value;
  }

  private void setUserPrefConfig(String name, boolean value) {
    String key = "config." + name;
    // The cache is updated together with the preference, so later reads see the new value without
    // a lookup.
    configCache.put(key, value);
    setUserPref(null, key, "" + value);
  }

  public boolean getNumberSorting() {
    return config.getNumberSorting();
  }

  public boolean useWorkload() {
    return useCapacity() && isActive(MenuOption.ShowWorkload, config.getWorkload());
  }

  public boolean useSuitableEmployees() {
    return isActive(MenuOption.ShowSuitableEmployees, config.getSuitableEmployees());
  }

  public boolean useDefaultOrder() {
    return isUserPrefConfig("menu", "sorted", config.getDefaultSorting());
  }

  public boolean useLoadAbstract() {
    return isActive(MenuOption.ShowAbstractEmployees, config.getLoadAbstract());
  }

  protected boolean saveOrderFor(Document document) {
    return document.getType().equals("Project");
  }

  /**
   * Sorts the entries with the number comparator, if one is set.
   */
  protected ValueList applyCustomOrder(Document document, ValueList all) {
    // Without a number comparator the entries keep their order.
    if (comparator != null) {
      all.sort(comparator);
    }
    return all;
  }

  /**
   * Only documents with unsaved changes to dates, estimated time or employee need the working time
   * check.
   */
  private boolean needCheckWorkingTime(Document document) {
    if (!document.needSave()) {
      return false;
    }
    return document.getValue("BeginDatePlanning").hasChanged()
        || document.getValue("EndDatePlanning").hasChanged()
        || document.getValue("EstimatedTime").hasChanged()
        || (document.hasValue("Employee") && document.getValue("Employee").hasChanged());
  }

  /**
   * Returns the end date by which the employee's working time covers the estimated time, and how
   * much of that time fits into the planned period.
   */
  private JobTimeCalculation calculateTime(Employee employee, Date start, Date end, double time,
                                           SortedMap<DateTime, Document> projectsCache) {
    JobTimeCalculation result = new JobTimeCalculation(end);
    double calculatedTime = 0;
    // Extra work is only calculated for a positive time; with zero or a negative time the result
    // keeps the given end and a calculated time of 0.
    if (time > 0) {
      for (Date current : DateUtils.dates(start, end)) {
        calculatedTime += getWorkingTime(employee, current, projectsCache);
        // As soon as the working days inside the planned period cover the estimated time, the
        // planned end is kept and the full time counts as calculated.
        if (calculatedTime > time) {
          // calculated end is too late
          result.calculatedTime = time;
          return result;
        }
      }
      result.calculatedTime = calculatedTime;

      // Example: 10 hours estimated and 6 hours of working time up to the end leaves 4 hours,
      // which are placed on the days after the end.
      time -= calculatedTime;
      // still remaining work, check next days
      int noPlannedTimeDays = 0;
      // The search stops after 99 days in a row without working time, so an employee without any
      // working time cannot loop forever.
      while (time > 0 && noPlannedTimeDays < 99) {
        result.calculatedEnd.add(Calendar.DATE, 1);
        double planned =
            getWorkingTime(employee, result.calculatedEnd.getTime(), projectsCache);
        time -= planned;
        if (planned <= 0) {
          ++noPlannedTimeDays;
        } else {
          noPlannedTimeDays = 0;
        }
      }
      // The last day checked had no working time, so the remaining time did not end on a working
      // day.
      if (noPlannedTimeDays > 0) {
        // no working time found, the end is marked by year 0
        result.calculatedEnd.set(Calendar.YEAR, 0);
      }
    }

    return result;
  }

  public void changeEnd(ActionEvent action, View view) {
    // The mode applies to this single save only and is reset afterwards, so later saves show the
    // dialog again.
    checkTimeMode = CheckTimeMode.ChangeEnd;
    save();
    checkTimeMode = CheckTimeMode.ShowDialog;
  }

  public void changeTime(ActionEvent action, View view) {
    checkTimeMode = CheckTimeMode.ChangeTime;
    save();
    checkTimeMode = CheckTimeMode.ShowDialog;
  }

  public void ignoreTimeExceeding(ActionEvent action, View view) {
    checkTimeMode = CheckTimeMode.Ignore;
    save();
    checkTimeMode = CheckTimeMode.ShowDialog;
  }

  public void confirmChartPeriod(ActionEvent actionEvent, View view) throws Exception {
    Document dialog = view.getDocument();
    String periodName = dialog.stringValue("ChartPeriod");
    if (periodName != null) {
      TimePeriod period = DateUtils.createPeriod(periodName);
      dialog.setValue("Start", period.getStart());
      dialog.setValue("End", period.getEnd());
    }
    view.redisplay();
  }

  public void performChartOK(ActionEvent actionEvent, View view) throws Exception {
    Document dialog = view.getDocument();
    if (dialog.hasValue("ChartID")) {
      int chartID = dialog.intValue("ChartID");
      performChart(chartID, dialog);
    }
  }

  public void performChartCancel(ActionEvent actionEvent, View view) throws Exception {
    application.close(view);
  }

  private void showChangeDialog(List<Exceeding> exceedings) {
    String message = new LocalizedString("ProjectPlanning", "Estimated times exceed working times")
        .toString(application);
    if (exceedings != null) {
      for (Exceeding exceeding : exceedings) {
        message += "\n" + exceeding.getMessage();
      }
    }

    String[] options = {"actionEvent:changeEnd", "actionEvent:changeTime", "actionEvent:cancel"};
    String[] captions = {
        new LocalizedString("ProjectPlanning", "Change end").toString(application),
        new LocalizedString("ProjectPlanning", "Change estimated time").toString(application),
        new LocalizedString("Document", "Cancel").toString(application)};
    // The "Ignore" action is offered only when the configuration allows ignoring exceeded times;
    // options and captions must stay in the same order.
    if (config.getIgnoreTimeExceeding()) {
      String[] extraOptions =
          {"actionEvent:changeEnd", "actionEvent:changeTime", "actionEvent:ignoreTimeExceeding",
              "actionEvent:cancel"};
      options = extraOptions;
      String[] extraCaptions = {
          new LocalizedString("ProjectPlanning", "Change end").toString(application),
          new LocalizedString("ProjectPlanning", "Change estimated time").toString(application),
          new LocalizedString("ProjectPlanning", "Ignore").toString(application),
          new LocalizedString("Document", "Cancel").toString(application)};
      captions = extraCaptions;
    }
    showDialog(new ViewDialog((byte) 2, message, null, options, captions));
  }

  /**
   * cache for working hours
   */
  private Map<DocumentLink, Map<Date, Double>> workingTimeCache = new HashMap<>();

  protected double getWorkingTime(Employee employee, Date date,
                                  SortedMap<DateTime, Document> projectCache) {
    // The cache is keyed by the employee's document link; a null time from the lookup would fail
    // on unboxing at the return.
    DocumentLink employeeLink = ((EmployeeDocument) employee).getDocument().createDocumentLink();
    Map<Date, Double> employeeTimes = workingTimeCache.get(employeeLink);
    if (employeeTimes == null) {
      employeeTimes = new HashMap<>();
      workingTimeCache.put(employeeLink, employeeTimes);
    }
    Double time = employeeTimes.get(date);
    // The value found here is never stored in the cache, so each call for an uncached date asks
    // the employee again.
    if (time == null) {
      time =
          employee.findPlannedWorkingTime(projectile, date, projectile.getComputationCache(),
              Employee.FindContract.ONLY_SUITABLE, projectCache);
    }
    return time;
  }

  /**
   * returns a CSS color
   */
  protected String getColor(Gui5Ref ref) {
    return getEntryColor((Entry) getView(ref));
  }

  /**
   * Colors are tried in order: job priority, HOAI type, project type, milestone category; each
   * later step runs only while no background color was found.
   */
  private String getEntryColor(Entry entry) {
    Entity entity = entry.getEntity();
    Map<String, Value> variables = application.getApplicationValues();
    ValueFormatContainer valueFormatContainer =
        (ValueFormatContainer) application.getComponentOfType(ValueFormatContainer.class);

    // 1. job priority
    ValueBasedFormat format = null;
    ValueBasedFormats componentFormats = valueFormatContainer.getVisualFormat(application,
        application.getTemplate("Job"), "Priority");
    String priority = null;
    if (componentFormats != null) {
      if (entity.getEntityType() == EntityType.PROCESS) {
        // get highest priority from all jobs
        for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
          String newPriority = job.getPriority();
          // Priorities are compared as strings, so the highest is the one that sorts last; a job
          // without a priority reads as an empty text and never replaces one already found.
          if (J.isNull(priority) || newPriority.compareTo(priority) > 0) {
            priority = newPriority;
          }
        }
        if (J.notNull(priority)) {
          format = componentFormats.evaluate(new Value(priority), variables);
        }
      } else if (entity.getEntityType() == EntityType.JOB) {
        String jobPriority = ((Job) entity).getPriority();
        if (J.notNull(jobPriority)) {
          format = componentFormats.evaluate(new Value(jobPriority), variables);
        }
      }
    }

    // 2. special HOAI project color
    if (J.isNull(format) || J.isNull(format.getBackgroundColor())) {
      DocumentTemplate projectTemplate = application.getTemplate("Project");
      if (projectTemplate.hasValue("HOAIType")) {
        componentFormats = valueFormatContainer.getVisualFormat(application,
            projectTemplate, "HOAIType");
        if (componentFormats != null) {
          Document project = entry.getDocument();
          // Only projects that are already stored get a HOAI color.
          if (entity.getEntityType() == EntityType.PROJECT
              && project.getChangeState().isPersistent()) {
            Value value = project.getValue("HOAIType");
            format = componentFormats.evaluate(value, variables);
          }
        }
      }
    }

    // 3. project type
    if (J.isNull(format) || J.isNull(format.getBackgroundColor())) {
      componentFormats = valueFormatContainer.getVisualFormat(application,
          application.getTemplate("Project"), "Project");
      if (componentFormats != null) {
        // A stored project without a parent project is a top project and uses the "TOPPROJECT"
        // format before the format for its entity type.
        if (entity.getEntityType() == EntityType.PROJECT
            && entry.getDocument().getChangeState().isPersistent()
            && entry.getDocument().getValue("ParentProject").isNull()) {
          // top project
          format = componentFormats.evaluate(new Value("TOPPROJECT"), variables);
        }
        if (J.isNull(format) || J.isNull(format.getBackgroundColor())) {
          format = componentFormats.evaluate(new Value(entity.getEntityType().toString()),
              variables);
        }
      }
    }

    // 4. milestone category color
    if (J.isNull(format) || J.isNull(format.getBackgroundColor())) {
      componentFormats = valueFormatContainer.getVisualFormat(application,
          application.getTemplate("Milestone"), "MilestoneCategory");
      if (componentFormats != null && entity.getEntityType() == EntityType.MILESTONE) {
        String milestoneCategory =
            ((MilestoneDocument) entity).getDocument().stringValue("MilestoneCategory");
        if (J.notNull(milestoneCategory)) {
          format = componentFormats.evaluate(new Value(milestoneCategory), variables);
        }
      }
    }

    if (J.notNull(format) && J.notNull(format.getBackgroundColor())) {
      return "#" + Value.toHex(format.getBackgroundColor());
    }

    return null;
  }

  private Value planDiffColor = null;

  /**
   * Returns the color for plan differences, taken from the project format "PLANDIFF", or a byte 0
   * value if none is configured.
   */
  protected Value getPlanDiffColor() {
    if (planDiffColor == null) {
      ValueFormatContainer valueFormatContainer =
          (ValueFormatContainer) application.getComponentOfType(ValueFormatContainer.class);
      ValueBasedFormats formats = valueFormatContainer.getVisualFormat(application,
          application.getTemplate("Project"), "Project");
      if (formats != null) {
        ValueBasedFormat format =
            formats.evaluate(new Value("PLANDIFF"), application.getApplicationValues());
        if (format != null && format.getBackgroundColor() != null) {
          planDiffColor = new Value("#" + Value.toHex(format.getBackgroundColor()));
        }
      }
      if (planDiffColor == null) {
        // The byte 0 value marks that no color is configured, so the lookup is not repeated on
        // later calls.
        planDiffColor = new Value((byte) 0);
      }
    }
    return planDiffColor;
  }

  private void createTiming(Gui5Ref from, String fromMode, Gui5Ref to, String toMode) {
    String old = getView(to).getFieldValue("pre").stringValue();
    StringList prevs = new StringList(", ");

    String newPrevIndex = getView(from).getFieldValue("preIdx").stringValue();

    // The order text is built from both modes; "End-Start" is the default order and adds no suffix
    // to the predecessor entry.
    ProjectOrder order = ProjectOrder.forText(fromMode + toMode);
    String newType =
        (order == ProjectOrder.EndStart ? "" : order.getCaption(application));

    // search for matching predecessor entry and edit
    boolean found = false;
    if (old != null) {
      // The existing predecessor list is split on spaces, commas and semicolons, and only the
      // digits of each entry are compared with the index.
      for (String oldPrev : old.split("[ ,;]+")) {
        String oldPrevIndex = oldPrev.replaceAll("[^\\d]", "");
        // Only the first entry with the same index is replaced; all other entries are kept as they
        // are.
        if (!found && oldPrevIndex.equals(newPrevIndex)) {
          prevs.add(newPrevIndex + newType);
          found = true;
        } else {
          prevs.add(oldPrev);
        }
      }
    }
    // Example: with "3, 5SS" and a new timing from index 7, the result is "3, 5SS, 7".
    if (!found) {
      prevs.add(newPrevIndex + newType);
    }

    getView(to).setFieldValue("pre", new Value(prevs.toString()));
  }

  /**
   * Opens the timing dialog for all timings, or for the timings that start or end at the given
   * entry.
   *
   * @param ref
   */
  private void editTimings(Gui5Ref ref) {
    List<Timing> timings = new ArrayList<>();
    if (ref == null) {
      for (Map<Gui5Ref, Timing> nextTimings : this.timings.values()) {
        for (Timing timing : nextTimings.values()) {
          timings.add(timing);
        }
      }
    } else {
      for (Map<Gui5Ref, Timing> nextTimings : this.timings.values()) {
        for (Timing timing : nextTimings.values()) {
          // Only timings whose predecessor or successor is the given entry are kept.
          if (!timing.prev.equals(ref) && !timing.next.equals(ref)) {
            continue;
          }
          timings.add(timing);
        }
      }
    }
    TimingDialog dialog = new TimingDialog(timings, application, undo);
    application.showDialog(dialog);
  }

  /**
   * Opens the timing dialog for the timing with the given reference.
   *
   * @param timingRef
   */
  private void editTiming(Gui5Ref timingRef) {
    List<Timing> timings = new ArrayList<>();
    for (Map<Gui5Ref, Timing> nextTimings : this.timings.values()) {
      for (Timing timing : nextTimings.values()) {
        // At most one timing is shown; the search stops at the first match, and an unknown
        // reference opens the dialog with an empty list.
        if (timingRef.equals(new Gui5Ref(timing.ref))) {
          timings.add(timing);
          break;
        }
      }
      if (!timings.isEmpty()) {
        break;
      }
    }
    TimingDialog dialog = new TimingDialog(timings, application, undo);
    application.showDialog(dialog);
  }

  protected void setCachedExpanded(Gui5Ref ref, boolean state) {
    expandedCache.put(ref, state);
  }

  protected Boolean getCachedExpanded(Gui5Ref ref) {
    return expandedCache.get(ref);
  }

  protected boolean allowExpandAll(Gui5Ref ref) {
    // Process entries expand with "expand all" only when that menu option is active; other entries
    // always do.
    return !(getView(ref) instanceof ProcessEntry)
        || isActive(MenuOption.ExpandAll, config.getExpandAll());
  }

  protected boolean beforeLoadExpanded(Gui5Ref ref) {
    Gui5EnabledView view = getView(ref);
    // do not load expanded state for process entries
    return !(view instanceof ProcessEntry);
  }

  protected boolean beforeSaveExpanded(Gui5Ref ref) {
    Gui5EnabledView view = getView(ref);
    // do not save expanded state for process entries
    return !(view instanceof ProcessEntry);
  }

  protected boolean forceRequestReload() {
    return config.getRequestReload();
  }

  public void setLastLog(SimpleReport lastLog) {
    this.lastLog = lastLog;
  }

  /**
   * Returns the parent project. If it is not loaded yet, it is loaded and its time span is stored
   * in the time span cache.
   *
   * @param project
   * @return
   */
  protected Document prepareParentNode(Document project) {
    Document parentProject = null;
    DocumentLink parentProjectLink = project.documentLinkValue("ParentProject");
    if (parentProjectLink != null) {
      // A parent that is already loaded is returned without filling the time span cache.
      parentProject = parentProjectLink.checkDocument();
      if (parentProject == null) {
        try {
          parentProject = application.getDocument(parentProjectLink);
          SimpleRange<Value> timeSpan = ProjectTimeSpanCheck.getTimeSpan(parentProject, project,
              application);
          if (timeSpan != null) {
            // The time span is cached only for a parent loaded here; a parent that cannot be
            // loaded leaves the result null.
            timeSpanCache.put(getRef(parentProject), timeSpan);
          }
        } catch (BsmException ex) {
          // parent project stays unresolved
        }
      }
    }
    return parentProject;
  }

  @Override
  protected void beforeLoadParentStructure() {
    super.beforeLoadParentStructure();
    // The cached time spans are cleared before each load of the parent structure, so spans from
    // the previous load are not reused.
    timeSpanCache.clear();
  }

}
