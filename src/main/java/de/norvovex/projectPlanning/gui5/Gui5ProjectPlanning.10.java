package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.J;
import com.infodesire.v20.ajax.json.JSONArray;
import com.infodesire.v20.ajax.json.JSONException;
import com.infodesire.v20.ajax.json.JSONObject;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.report.simple.SimpleReport;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.range.SimpleRange;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.MilestoneDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.ProjectTimeSpanCheck;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class Gui5ProjectPlanning extends TreeView {

  private enum CheckTimeMode {
    /**
     * Estimated time exceeds working time
     */
    ShowDialog,
    /**
     * Change end
     */
    ChangeEnd,
    /**
     * Change time
     */
    ChangeTime,
    /**
     * Ignore time mismatch
     */
    Ignore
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

    /**
     * returns a config key
     */
    public String getOption() {
      return category + "." + name;
    }

    public static boolean isEmployeeOption(String option) {
      if (option == null) {
        return false;
      }
      return option.equals(ShowAbstractEmployees.getOption())
          || option.equals(ShowSuitableEmployees.getOption())
          || option.equals(ShowWorkload.getOption());
    }

  }

  private Map<Gui5Ref, Map<Gui5Ref, Timing>> timings = new HashMap<>();
  private Projectile projectile;
  private Config config;
  private NumberComparator comparator;
  private Undo undo;

  /**
   * Decides how saving handles estimated times that exceed the working time. The dialog actions
   * set it for a single save.
   */
  private CheckTimeMode checkTimeMode = CheckTimeMode.ShowDialog;

  public boolean useCapacity() {
    return config.getUseCapacity();
  }

  private Map<Gui5Ref, Boolean> expandedCache = new HashMap<>();
  private Map<Gui5Ref, SimpleRange<Value>> timeSpanCache = new HashMap<>();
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

  protected class JobTimeCalculation {

    public DateTime calculatedEnd;
    public double calculatedTime = 0;

    public JobTimeCalculation(Date end) {
      calculatedEnd = new DateTime(end);
    }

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
          // Priorities are compared as strings, so the highest is the one that sorts last; a null
          // job priority would fail here once a priority is set.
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

  private SimpleReport lastLog;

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
