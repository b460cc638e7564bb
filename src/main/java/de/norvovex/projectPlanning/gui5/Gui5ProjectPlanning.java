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

/**
 * Project Planning
 *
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
            // reloading. Redo of an add restores the parent instead.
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
            restoreEntry(parentView);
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

    private Map<String, Entry> preIndexMap = new HashMap<>();

    /**
     * Timings keyed by predecessor ref, then by successor ref.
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

}
