package de.norvovex.tracking_2;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionSource;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.StandardCollectionSource;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.list.ListConfig;
import com.infodesire.v20.gui.cgi.list.RowDocument;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DurationDisplayStyle;
import com.infodesire.v20.util.SimpleCompoundComparable;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Holiday;
import de.norvovex.modules.dayEmployeeCheck.DayCheckUtils;
import de.norvovex.modules.staffTransfer.StaffTransferUtils;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.gui5.DayList;
import de.norvovex.util.TimeTrackerUtils;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 *	Timetraker View
 *
 */
public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter {


    /**
     * Model that supplies the days, periods, jobs, configuration and permission checks this view
     * renders and edits.
     */
    protected  TimeTrackerBase model;


    /**
     *	map job id to job name
     */
    protected Map < String, String > jobNames = new HashMap < String, String > ();

    /**
     * Keys (job, date) of billed time trackings.
     */
    protected Set < SimpleCompoundKey > billedTimeTrackings = new HashSet < SimpleCompoundKey > ();

    /**
     * Caches project occupation lists per job key; passed to
     * TimeTrackerUtils.getProjectOccupations so repeated rows of the same job reuse one list while
     * memory allows.
     */
    private MemorySensitiveCache<String, ValueList> occupationsCache = new MemorySensitiveCache<String, ValueList>();


    /**
     * Number of new tracking fields at the bottom.
     */
    private int NEW_FIELD_COUNT = 6;


    /**
     * Accumulates the number of preset job rows added across all days and builds; install never
     * resets it, so it only grows.
     */
    private int ADD_NEW_JOBS_COUNT = 0;


    private boolean showDays = false;


    /**
     * When true, presence entries other than PRESENT count toward the day total used for the
     * person-day figure, and that figure is shown as 1.
     */
    private boolean timeSumEqualsDay = false;


    private boolean customerExpanded = false;


    private boolean locationExpanded = false;
    private boolean occupationExpanded = false;
    /**
     * Defaults to true, so job rows normally offer only the occupations of the job's project,
     * overriding the sub-occupation list chosen before it.
     */
    private boolean onlyOccupationsUsedInProject = true;
    private boolean onlySubOccupationsJob = false;
    private boolean contractExpanded = false;
    private boolean costUnitExpanded = false;
    private boolean allSubOccupations = false;
    private boolean showInternalNoteField = false;
    /**
     * Only widens the sum row in the old layout: four cells instead of two before the project time
     * sum.
     */
    private boolean addFromTo = false;
    private String internalNoteFormatString;
    private boolean internalNoteExpanded = true;


    private Projectile projectile;

    private Document templateDocument;
    /**
     * Two-digit day index for row captions, e.g. day 0 is shown as "01".
     */
    private NumberFormat indexFormat = new DecimalFormat("00");
    /**
     * The old grid layout and the improved list layout are independent flags; install builds each
     * part separately, so both can be active at once.
     */
    private boolean oldstyle;
    private NumberFormat userNumberFormat;
    private boolean useDayEmployeeChecked = false;
    private String internalNoteCollection;
    private boolean improvedView;


    /**
     * Placeholder period for the new entry rows.
     */
    private class EmptyPeriod extends DependentTimePeriod {

        /**
         * Zero hours, type JOB and mode 0, with every other attribute null. Rows built from this
         * class are treated as new entries: always modifiable and never deletable.
         */
        public EmptyPeriod(DateTime date) {
            super(date, null, null, new Double(0),
                    TTType.JOB, null, null, null, null, null, null,
                    null, null, null, null, null, null, null,
                    null, null, new Integer(0),
                    null, null, (byte) 0, null, new Double(0), false, null);

        }

    }


    /**
     * Rebuilds the whole view from the model. The document is cleared and given a fresh template
     * first, so every field and grid row below is created anew on each call. Day by day it adds
     * caption cells, one row per tracked period plus placeholder rows, a sum row and, in the old
     * layout, the empty entry rows and the fewer or more buttons.
     */
    private void install() {
        Document document = getDocument();
        createSelections();
        clear();
        TimeTracker config = model.getConfig();
        boolean modify;
        boolean delete;
        boolean useIndustrialMinutes = projectile.getSettings().getUseIndustrialMinutes();
        // Clears after createSelections and clear so that no field of the last build survives into
        // the new template.
        document.clear();
        templateDocument = new Document(application);
        templateDocument.setType("DayListView");
        document.setTemplate(new DocumentBasedTemplate(templateDocument, null, false));
        DocumentTemplate projectTemplate = application.getTemplate("Project");
        Value shaded1 = application.getSystemProperty("Shaded1");
        Value shaded2 = application.getSystemProperty("Shaded2");
        Value selectedColor = application.getSystemProperty("Selected");
        ListConfig listConfig = new ListConfig();
        // x is the grid column and y the grid row. y keeps growing across all days, so each day's
        // block starts below the block of the previous day.
        int xStart = 0, yStart = 0, x, y = yStart;
        if (improvedView) {
            addColumnCaptions2(xStart, y, config, listConfig);
            y++;
        }
        if (oldstyle) {
            addColumnCaptions(xStart, y, config);
            y++;
        }
        String filiale = model.getEmployee().stringValue("Filiale");
        EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache(application.currentTransaction());
        // Shared across all days so that project lookups for the branch are reused within one
        // build.
        SortedMap < DateTime, Document > projectsCache = new TreeMap < DateTime, Document > ();
        for (int d = 0; d < model.getDayCount(); d++) {
            x = xStart;
            DateTime date = model.getDate(d);
            // A branch found for the day replaces the employee's own branch and stays in effect
            // for later days until another one is found; holidays are looked up for that branch.
            String currentFiliale = StaffTransferUtils.getProjectFiliale(model.getEmployee(), date, contractsCache, projectsCache);
            if (currentFiliale != null) {
                filiale = currentFiliale;
            }
            String dayNote = "";
            Holiday holiday = projectile.getHoliday(filiale, new PureDate(date));
            // Mode 0 holidays add no note to the caption.
            if (holiday != null && holiday.getMode() != 0) {
                dayNote = " - " + holiday.getDescription();
            }
            String dayCaption = getWeekDay(date) + ", " + date.getDateString() + dayNote;
            if (d == model.getCurrentDay() && oldstyle) {
                dayCaption += " = " + captionTT("Active Day", application);
            }
            if (oldstyle && useDayEmployeeChecked) {
                String checkStatus = " [  " + DayCheckUtils.getDayCheckStatus(date, model.getEmployee()).toString(application) + " ]  ";
                dayCaption += checkStatus;
            }
            Value bgColor = shaded2;
            if (oldstyle) {
                String toolTip = captionTT("Set", application) + " " + date.getDateString() + " " + captionTT("as active Day", application);
                // The day index is part of the command name, e.g. "actionEvent:CurrentDay_2" for
                // the third day; the active day uses Button_Select_ instead.
                String selectCommand = "actionEvent:CurrentDay_" + d;
                String button = "perform_b1_red_22.gif";
                if (d == model.getCurrentDay()) {
                    toolTip = captionTT("Active Day", application);
                    bgColor = selectedColor;
                    selectCommand = "actionEvent:Button_Select_" + d;
                    button = "perform_b1_green_22.gif";
                }
                // The copy and check buttons for this day are added later into this same table by
                // its name, so the table must exist before them.
                ViewComponent component = addTable("DayButtonTable" + d, new Geometry(2, 1, xStart, y));
                ((TableComponent) component).setComponentSpacing(3);
                component.setOpaque(false);
                component.setBackgroundColor(bgColor);
                addButton(new Geometry(0, 0, xStart, 0), "", button, toolTip, selectCommand, "DayButtonTable" + d).setBackgroundColor(bgColor);
                x++;
            }
            if (oldstyle && model.getDayCount() > 1 && model.getConfig().getShowCopyButton()) {
                addButton(new Geometry(0, 0, 1, 0), "", "copy_b1_lightgray_22.gif", captionTT("Copy Day", application), "actionEvent:CopyDay_" + d, "DayButtonTable" + d).setBackgroundColor(bgColor);
            }
            // Column span of the day caption: four base cells plus the cells of each optional
            // column. This must stay in step with the cells the row builders actually add, or the
            // caption and the fewer or more table will not line up. E.g. with days and assessable
            // time shown, 4 + 2 + 2 = 8.
            int fields1 = 4;
            if (showDays) {
                fields1 = fields1 + 2;
            }
            if (model.showAssessableTimeField()) {
                fields1 = fields1 + 2;
            }
            if (model.getConfig().getNormalizeTimes()) {
                fields1 = fields1 + 2;
            }
            if (model.getConfig().getCustomerwiseTimeEntries() && model.showCustomer()) {
                fields1 = fields1 + 2;
            }
            if (model.getConfig().getOccupations() && model.showOccupation()) {
                fields1 = fields1 + 1;
            }
            if (model.getConfig().getLocationOnTimeEntries() && model.showLocation()) {
                fields1 = fields1 + 1;
            }
            if (model.getConfig().getExtraContract() && model.showContract()) {
                fields1 += 2;
            }
            if (model.getConfig().getCostUnits() && model.showCostUnit()) {
                fields1 += 2;
            }
            if (model.getConfig().getTickets() && model.showTicket()) {
                fields1 += 2;
            }
            if (showInternalNoteField) {
                fields1 += 1;
            }
            if (model.getConfig().getAddPartField() && model.getConfig().getDisplayPartField()) {
                fields1 += 4;
            }
            if (oldstyle) {
                addLabel(x, y, fields1, 1, dayCaption, bgColor, null);
                if (useDayEmployeeChecked) {
                    addButton(new Geometry(0, 0, 2, 0), "", "ok_b1_lightgray_22.gif", captionTT("Check Day", application), "actionEvent:CheckDay_" + d, "DayButtonTable" + d).setBackgroundColor(bgColor);
                }
            }
            x += fields1;
            int fields2 = 4;
            if (oldstyle) {
                addLabel(x, y, fields2, 1, "", bgColor, null);
            }
            y++;
            double totalTimeDay = 0;
            // Only JOB entries count toward the day total; presence entries count too when
            // timeSumEqualsDay is set, except PRESENT itself.
            int count = model.periodCount(d, 0, true, true);
            List <DependentTimePeriod> entries = new ArrayList<DependentTimePeriod> (count);
            for (int e = 0; e < count; e++) {
                DependentTimePeriod entry = model.getPeriod(d, e, 0, true, true);
                entries.add(entry);
                if (entry.getType() == TTType.JOB || (timeSumEqualsDay && entry.getType() == TTType.PRESENCE && !entry.getName().equals(WorkingTimeType.PRESENT.toString()))) {
                    totalTimeDay += entry.getHours(false);
                }
            }
            // In the improved view, placeholder rows are appended after the real entries: first
            // one per preset active job, then NEW_FIELD_COUNT empty rows.
            if (improvedView) {
                int offSet = 0;
                if (model.getConfig().getPresetActiveJobs()) {
                    List < Document > jobList = new ArrayList < Document > ();
                    for (int j = 0; j < model.jobCount(); j++) {
                        Document job = model.getJob(j);
                        String jobId = job.getValue("Job").stringValue();
                        // Only jobs with access level 9 that can also be added on this date get a
                        // preset row.
                        if (model.getJobAccess(jobId) == 9) {
                            int modifiable = model.isAddAble(new DependentTimePeriod(model.getDate(d), model.getDate(d), model.getDate(d), null, TTType.JOB, jobId, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, (byte) 0, null, null, false, null));
                            if (modifiable == 0) {
                                jobList.add(job);
                            }
                        }
                    }
                    // Sort key is category, project caption and job name, so jobs with equal keys
                    // collapse into one map entry and only the last of them gets a row. Datastore
                    // errors are logged and access errors ignored; in both cases the job still
                    // sorts, with an empty category and project.
                    DateTime now = new DateTime(model.getDate(d));
                    // sort jobs by project category, project and job name
                    SortedMap < SimpleCompoundComparable, Document > sortMap = new TreeMap < SimpleCompoundComparable, Document > ();
                    for (Document job : jobList) {
                        String id = job.stringValue("Job");
                        DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(id));
                        jobLink.setAccessControl(false);
                        String category = "";
                        String projectCaption = "";
                        String jobCaption = jobNames.get(id);
                        try {
                            if (!job.getValue("Project").isNull()) {
                                Document project = job.followLink("Project", false);
                                if (project != null) {
                                    if (project.hasValue("Category8") && !project.getValue("Category8").isNull()) {
                                        category = project.getLocalizedValue("Category8");
                                    }
                                    projectCaption = project.getDisplayName(false);
                                }
                            }
                        } catch (DatastoreException ex) {
                            application.log(ex);
                        } catch (AccessException ex) {
                            // ignore
                        }
                        SimpleCompoundComparable scc = new SimpleCompoundComparable(category, projectCaption, jobCaption);
                        sortMap.put(scc, job);
                    }
                    for (Document job : sortMap.values()) {
                        String jobId = job.stringValue("Job");
                        EmptyPeriod ep = new EmptyPeriod(now);
                        ep.setName(jobId);
                        DocumentLink customer = null;
                        // The customer is preset only when exactly one candidate exists. Service
                        // customers are used instead of plain customers when the Project template
                        // has that field.
                        if (projectTemplate.hasValue("ServiceCustomers")) {
                            ValueList serviceCustomers = TimeTrackerUtils.getServiceCustomers(jobId, application, null);
                            if (serviceCustomers.size() == 1) {
                                customer = serviceCustomers.get(0).documentLinkValue();
                                ep.setCustomer(customer);
                            }
                        } else {
                            ValueList customers = TimeTrackerUtils.getCustomers(jobId, application, null);
                            if (customers.size() == 1) {
                                customer = customers.get(0).documentLinkValue();
                                ep.setCustomer(customer);
                            }
                        }
                        entries.add(ep);
                        offSet++;
                    }
                    ADD_NEW_JOBS_COUNT += offSet;
                }
                for (int i = 0; i < NEW_FIELD_COUNT; i++) {
                    EmptyPeriod ep = new EmptyPeriod(date);
                    String standardLocation = config.getStandardLocation();
                    if (standardLocation != null) {
                        ep.setLocation(standardLocation);
                    }
                    entries.add(ep);
                }
            }
            // Grid rows are collected in DayListGrid; the old layout does not use it, so rows
            // stays null there.
            ValueList rows = improvedView ? document.collectionValue("DayListGrid") : null;
            for (int e = 0; e < entries.size(); e++) {
                DependentTimePeriod entry = entries.get(e);
                // Scheduled presence types get no row. A name that is no WorkingTimeType leaves
                // wtType null, and the row is kept.
                if (entry.getType() == TTType.PRESENCE) {
                    WorkingTimeType wtType = null;
                    try {
                        wtType = WorkingTimeType.forName(entry.getName());
                        if (wtType.isScheduled()) {
                            continue;
                        }
                    } catch (ClassNotFoundException ex) {
                        // ignore
                    }
                }
                boolean isEmpty = entry instanceof EmptyPeriod;
                RowDocument row = null;
                if (improvedView) {
                    row = new RowDocument(application);
                    row.setType("DayListViewRow");
                    rows.add(new DocumentLink(row));
                    String checkStatus = "";
                    if (useDayEmployeeChecked) {
                        checkStatus = " [  " + DayCheckUtils.getDayCheckStatus(date, model.getEmployee()).toString(application) + " ]  ";
                    }
                    row.addValue("Date", Loc.name("Day").toString(application) + " " + new Value(indexFormat.format(d + 1) + ": " + dayCaption) + checkStatus);
                    row.addValue("DayIndex", new Value(d));
                    row.addValue("EntryIndex", new Value(e));
                    row.addValue("IsNewEntry", new Value(isEmpty));
                    row.setSumInfo(!isEmpty && entry.getType() == TTType.JOB ? "1" : "0");
                    // The first new-entry row of the active day becomes the row that starts
                    // editing; -1 means none has been chosen yet.
                    if (isEmpty && d == model.getCurrentDay() && listConfig.getAutoStartEditingRow() == -1) {
                        listConfig.setAutoStartEditingRow(rows.size() - 1);
                    }
                }
                x = xStart;
                DependentTimePeriod whole = model.getWholePeriod(d, entry);
                // Rights checks return 0 for allowed.
                modify = isEmpty ? true : model.isModifyAble(entry) == 0;
                delete = isEmpty ? false : model.isDeleteAble(entry) == 0;
                boolean workingTime = entry.getType() != TTType.JOB ? true : false;
                if (entry.getType() == TTType.JOB) {
                    // Billed, invoiced, checked-and-protected or to-be-billed job entries are
                    // locked against edit and delete. Billed ones are also recorded by job and
                    // date in billedTimeTrackings.
                    if (entry.getBilled() || entry.getInvoice() != null || entry.getInvoiceLine() != null) {
                        modify = false;
                        delete = false;
                        SimpleCompoundKey sck = new SimpleCompoundKey(entry.getName(), date);
                        billedTimeTrackings.add(sck);
                    }
                    if (config.getProtectCheckedTimes() && entry.getChecked()) {
                        modify = false;
                        delete = false;
                    }
                    if (entry.getToBeBilled() != null && entry.getToBeBilled()) {
                        modify = false;
                        delete = false;
                    }
                }
                boolean excludedPresenceDeleteable = config.getExcludedPresenceDeleteable();
                // Presence types listed as excluded from tracking cannot be deleted unless the
                // configuration allows it.
                if (workingTime && !excludedPresenceDeleteable) {
                    Collection <?> excluded = config.getExcludePresenceFromTracking();
                    if (excluded.contains(new Value(entry.getName()))) {
                        delete = false;
                    }
                }
                if (improvedView) {
                    row.setReadOnly(!modify);
                    row.addValue("Deletable", new Value(delete));
                }
                // The key and the day index identify the entry in every field the cell builders
                // create, and tie those fields back to this entry.
                String key = createKey(entry, e);
                TimePeriod period = new TimePeriod(entry.getStart(), entry.getEnd(), entry.getIndustrialHours());
                // Columns are laid out in the configured order. Each builder returns the next free
                // column x, so a builder must advance x exactly by the cells it adds.
                Collection<Value> orderOfColumns = getOrderOfColumns(config);
                for (Value value : orderOfColumns) {
                    String column = value.stringValue();
                    if (column.equals("assessable")) {
                        x = addNumberCell(x, y, model.showAssessableTimeField(), entry, true, row, "AssessableTime", modify, d, key, whole, 5, useIndustrialMinutes, application.system("h"));
                    } else if (column.equals("contract")) {
                        x = addTextCell(x, y, (model.getConfig().getExtraContract() && model.showContract() && (contractExpanded || improvedView)), entry, true, row, "Contract", StandardCollectionSource.namedQuery("Contracts"), modify, d, key, whole, 40);
                    } else if (column.equals("costUnit")) {
                        x = addTextCell(x, y, (model.getConfig().getCostUnits() && model.showCostUnit() && (costUnitExpanded || improvedView)), entry, true, row, "CostUnit", StandardCollectionSource.namedQuery("CostUnits"), modify, d, key, whole, 40);
                    } else if (column.equals("customer")) {
                        x = addTextCell(x, y, (model.getConfig().getCustomerwiseTimeEntries() && model.showCustomer() && (customerExpanded || improvedView)), entry, true, row, "Customer", StandardCollectionSource.namedQuery("CustomersWithProjects"), modify, d, key, whole, 40);
                    } else if (column.equals("days")) {
                        x = addDays(entry, modify, d, key, x, y, whole, totalTimeDay, workingTime, e, row);
                    } else if (column.equals("delete")) {
                        x = addDeleteButton(entry, modify, d, key, x, y, whole, delete, e, row);
                    } else if (column.equals("duration")) {
                        x = addDuration(entry, (!config.getDisableTimeColumn() && modify), d, key, x, y, whole, useIndustrialMinutes, row);
                    } else if (column.equals("fromTo")) {
                        x = addFromTo(entry, modify, d, key, x, y, whole, period, row);
                    } else if (column.equals("internalNote")) {
                        // Column width follows the length of the format string, or 40 when there
                        // is none.
                        int columns = 0;
                        if (internalNoteFormatString != null) {
                            columns = internalNoteFormatString.length();
                        }
                        if (columns <= 0) {
                            columns = 40;
                        }
                        CollectionSource collectionSource = null;
                        if (internalNoteCollection != null) {
                            collectionSource = StandardCollectionSource.namedCollection(internalNoteCollection);
                        }
                        x = addTextCell(x, y, (showInternalNoteField && (internalNoteExpanded || improvedView)), entry, false, row, "InternalNote", collectionSource, modify, d, key, whole, columns);
                    } else if (column.equals("location")) {
                        x = addTextCell(x, y, (model.getConfig().getLocationOnTimeEntries() && model.showLocation() && (locationExpanded || improvedView)), entry, true, row, "Location", StandardCollectionSource.namedCollection("TimeTracker_Locations"), modify, d, key, whole, 40);
                    } else if (column.equals("name")) {
                        x = addName(entry, modify, d, key, x, y, whole, config, row);
                    } else if (column.equals("normalized")) {
                        x = addNumberCell(x, y, model.getConfig().getNormalizeTimes(), entry, true, row, "NormalizedTime", modify, d, key, whole, 5, useIndustrialMinutes, application.system("h"));
                    } else if (column.equals("note")) {
                        x = addTextCell(x, y, true, entry, false, row, "Note", null, modify, d, key, whole, 40);
                    } else if (column.equals("occupation")) {
                        StandardCollectionSource scs = StandardCollectionSource.namedQuery((allSubOccupations ? "SubOccupations" : "Occupations"));
                        // Sub-occupations of the job's occupation are stored in a collection named
                        // per job, e.g. "Occupations_Of_J1". Any failure is logged and the row
                        // falls back to the standard list.
                        if (onlySubOccupationsJob) {
                            String jobKey = entry.getName();
                            if (jobKey != null) {
                                DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
                                jobLink.setAccessControl(false);
                                try {
                                    Document job = application.getDocument(jobLink);
                                    if (job != null) {
                                        Query query = new Query();
                                        query.setDatastore("Default");
                                        query.setDocumentType("Occupation");
                                        query.add("ParentOccupation", "=", job.getValue("Occupation"));
                                        ValueList subOccs = application.performQuery(query).getCollection();
                                        String collectionName = "Occupations_Of_" + jobKey;
                                        application.getCollectionManager().setCollection(collectionName, subOccs);
                                        scs = StandardCollectionSource.namedCollection(collectionName);
                                    }
                                } catch (Exception ex) {
                                    application.log(ex);
                                }
                            }
                        }
                        // Runs after the sub-occupation step and, for job entries, writes the same
                        // collection name, so the project occupations take precedence.
                        if (onlyOccupationsUsedInProject) {
                            String jobKey = entry.getName();
                            if (entry.getType() == TTType.JOB) {
                                ValueList projectOccupations = TimeTrackerUtils.getProjectOccupations(jobKey, application, occupationsCache);
                                String collectionName = "Occupations_Of_" + jobKey;
                                application.getCollectionManager().setCollection(collectionName, projectOccupations);
                                scs = StandardCollectionSource.namedCollection(collectionName);
                            }
                        }
                        x = addTextCell(x, y, model.getConfig().getOccupations() && model.showOccupation() && (occupationExpanded || improvedView), entry, true, row, "Occupation", scs, modify, d, key, whole, 40);
                    } else if (column.equals("ticket")) {
                        x = addTicket(entry, modify, d, key, x, y, whole, row);
                    } else if (column.equals("networkSection")) {
                        x = addTextCell(x, y, true, entry, true, row, "NetworkSection", StandardCollectionSource.namedCollection("NetworkSection"), modify, d, key, whole, 40);
                    } else if (column.equals("travelType")) {
                        x = addTextCell(x, y, true, entry, true, row, "TravelType", StandardCollectionSource.namedCollection("TravelType"), modify, d, key, whole, 40);
                    } else if (column.equals("travelResource")) {
                        x = addTextCell(x, y, true, entry, true, row, "TravelResource", StandardCollectionSource.namedCollection("TravelResource"), modify, d, key, whole, 40);
                    } else if (column.equals("clearance")) {
                        Value fieldValue = new Value(entry.getClearance());
                        x = addDataField(entry, modify, d, key, x, y, whole, "clearance", row, fieldValue, 40);
                    } else if (column.equals("kilometers")) {
                        // Type code 1 is used for the kilometer value, which stays unset when the
                        // entry has none.
                        Value fieldValue = new Value((byte) 1);
                        Integer kilometers = entry.getKilometers();
                        if (kilometers != null) {
                            fieldValue.setValue(kilometers.intValue());
                        }
                        x = addDataField(entry, modify, d, key, x, y, whole, "kilometers", row, fieldValue, null);
                    } else if (column.equals("durationPart")) {
                        Value fieldValue = new Value((byte) 0);
                        String timeFormatted = "  " + StringUtils.formatDuration(entry.getHours(), 0, DurationDisplayStyle.CLASSIC);
                        fieldValue.setValue(timeFormatted);
                        if (oldstyle) {
                            addLabel(x, y, 1, 1, timeFormatted, whole.getBGColor(), whole.getColor());
                            x++;
                            addLabel(x, y, 1, 1, "h ", whole.getBGColor(), whole.getColor());
                            x++;
                        }
                        if (improvedView) {
                            x = addDataField(entry, modify, d, key, x, y, whole, "durationPart", row, fieldValue, 4);
                        }
                    } else if (column.equals("planPercent")) {
                        Value fieldValue = new Value((byte) 2);
                        Double part = entry.getPercentagePlan();
                        if (part != null) {
                            fieldValue.setValue(part.doubleValue());
                        }
                        boolean enabled = true;
                        x = addDataField(entry, modify && enabled, d, key, x, y, whole, "PercentagePlan", row, fieldValue, 4);
                        if (oldstyle) {
                            addLabel(x, y, 1, 1, "% ", whole.getBGColor(), whole.getColor());
                            x++;
                        }
                    } else if (column.equals("remainingTime")) {
                        // Remaining time is editable only for job rows with a job name when the
                        // lookup gives no value, or as modify allows when it does. Job rows with
                        // no name are always editable, and other rows never are.
                        Value fieldValue = new Value((byte) 2);
                        Double remainingTime = null;
                        boolean modifyField = modify;
                        if (entry.getType() == TTType.JOB) {
                            String jobKey = entry.getName();
                            if (jobKey != null) {
                                DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
                                jobLink.setAccessControl(false);
                                try {
                                    Document job = application.getDocument(jobLink);
                                    if (job != null) {
                                        int jobIndex = model.getJobIndex(job.getValue("Job").stringValue());
                                        if (jobIndex > -1) {
                                            Value timeToCompletion = model.getJobTimeToCompletion(jobIndex, d);
                                            if (!timeToCompletion.isNull()) {
                                                remainingTime = new Double(timeToCompletion.doubleValue());
                                            }
                                        }
                                    }
                                } catch (DatastoreException ex) {
                                    // ignore
                                } catch (AccessException ex) {
                                    // ignore
                                }
                            } else {
                                modifyField = true;
                            }
                        } else {
                            modifyField = false;
                        }
                        if (remainingTime != null) {
                            fieldValue.setValue(remainingTime.doubleValue());
                        }
                        x = addDataField(entry, modifyField, d, key, x, y, whole, "RemainingTime", row, fieldValue, 10);
                        if (oldstyle) {
                            addLabel(x, y, 1, 1, "h ", whole.getBGColor(), whole.getColor());
                            x++;
                        }
                    } else if (column.equals("category")) {
                        Value fieldValue = DayList.getCategory(entry, application);
                        x = addDataField(entry, false, d, key, x, y, whole, "category", row, fieldValue, null);
                    } else if (column.equals("project")) {
                        Value fieldValue = DayList.getProject(entry, application);
                        x = addDataField(entry, false, d, key, x, y, whole, "project", row, fieldValue, null);
                    }
                }
                addEssentialFields(entry, d, key, period, row, config);
                if (improvedView) {
                    // Only entries with mode 1 or 2 stay fully editable. All other modes leave
                    // only Note enabled in the improved row, including the placeholder rows, whose
                    // mode is 0.
                    boolean fullHalfDayAbsence = entry.getMode() == 1 || entry.getMode() == 2 ? false : true;
                    if (!fullHalfDayAbsence) {
                        for (int f = 0; f < row.size(); f++) {
                            DocumentField df = row.getField(f);
                            String nf = df.getName();
                            if (!nf.equals("Note")) {
                                row.setEnabled(nf, false);
                            }
                        }
                    }
                }
                y++;
            }
            x = xStart;
            if (oldstyle) {
                ViewComponent component = createViewComponent((byte) 1, "Label_DaySum_" + d, x, y, 1, 1);
                ((LabelComponent) component).setImage("sum_i1_22.gif");
                component.setOpaque(false);
                x = x + 1;
            }
            // Unless the overall sum is configured, presence time is shown on its own and then
            // zeroed, so it is not added to the project time below.
            double sumPresence = model.getDay(d).getTotalPresenceTime();
            String totalPresenceFormatted = null;
            if (!model.getConfig().getDisplayOverallSum()) {
                if (model.trackWorktime() || sumPresence > 0.0) {
                    totalPresenceFormatted = StringUtils.formatDuration(sumPresence, 0, DurationDisplayStyle.CLASSIC);
                    if (oldstyle) {
                        addLabel(x, y, 1, 1, totalPresenceFormatted + " " + application.system("h") + " ", (Value) null, new Value("#008800"));
                    }
                }
                sumPresence = 0.0;
            }
            if (oldstyle) {
                if (addFromTo) {
                    x += 4;
                } else {
                    x += 2;
                }
            }
            String totalProjectTimeFormatted = "";
            if (!useIndustrialMinutes) {
                double jobTime = 0.0;
                // Reads periods until getPeriod returns null; each period is fetched twice, once
                // for the test and once for use.
                for (int index = 0; model.getDay(d).getPeriod(index, -2, true, true) != null; index++) {
                    DependentTimePeriod dtp = model.getDay(d).getPeriod(index, -2, true, true);
                    if (dtp.getType() == TTType.JOB) {
                        jobTime += dtp.getHours(false);
                    }
                }
                totalProjectTimeFormatted = StringUtils.formatDuration(jobTime + sumPresence, 0, DurationDisplayStyle.CLASSIC);
            } else {
                totalProjectTimeFormatted = StringUtils.formatDuration(model.getDay(d).getTotalProjectTime(true) + sumPresence, 2, DurationDisplayStyle.INDUSTRIAL, userNumberFormat);
            }
            if (oldstyle) {
                addLabel(x, y, 1, 1, totalProjectTimeFormatted + " " + application.system("h") + " ", (Value) null, null);
                if (model.showAssessableTimeField()) {
                    x += 2;
                }
                if (model.getConfig().getNormalizeTimes()) {
                    x += 2;
                }
                if (showDays) {
                    x += 2;
                    if (timeSumEqualsDay) {
                        addLabel(x, y, 1, 1, " 1 ", (Value) null, null);
                    } else {
                        // A zero working day gives "infinite" instead of dividing. Otherwise the
                        // figure is rounded to two places, e.g. 6 h / 8 h = 0.75.
                        if (model.getWorkingHoursDay() == 0f) {
                            addLabel(x, y, 1, 1, " " + captionApp("infinite", application) + " ", (Value) null, null);
                        } else {
                            double pd = totalTimeDay / model.getWorkingHoursDay();
                            pd = Value.round(pd, 2);
                            addLabel(x, y, 1, 1, " " + pd + " ", (Value) null, null);
                        }
                    }
                    x += 1;
                    addLabel(x, y, 1, 1, " " + application.system("Pd") + " ", (Value) null, null);
                }
                y = y + 1;
            }
            if (improvedView) {
                String newStyleSum = null;
                newStyleSum = totalProjectTimeFormatted + " " + application.system("h");
                if (!model.getConfig().getDisplayOverallSum() && J.notEmpty(totalPresenceFormatted)) {
                    newStyleSum += " (" + totalPresenceFormatted + " " + application.system("h") + ")";
                }
                // The day sum is copied onto every grid row of this day; presence time is added in
                // brackets when it is shown separately.
                for (Value value : document.collectionValue("DayListGrid")) {
                    Document row = value.documentLinkValue().checkDocument();
                    if (row.intValue("DayIndex") == d) {
                        row.addValue("SumTime", newStyleSum);
                    }
                }
            }
            // Old layout shows at least one empty entry row. None are shown when new entries are
            // disabled for the user, or when the date is on or before the employee's tracking
            // restriction date.
            int newFields = NEW_FIELD_COUNT - entries.size();
            if (newFields < 1) {
                newFields = 1;
            }
            boolean restict = false;
            DateTime restrictionDate = null;
            Document employee = model.getEmployee();
            if (!employee.getValue("TrackingRestriction").isNull()) {
                restrictionDate = employee.dateValue("TrackingRestriction");
                if (date.compareTo(restrictionDate) <= 0) {
                    restict = true;
                }
            }
            if (!isFieldUserEnabled("NewEntries") || restict) {
                newFields = 0;
            }
            if (oldstyle) {
                for (int n = 0; n < newFields; n++) {
                    addNewFields(xStart, d, y, n, config);
                    y = y + 1;
                }
                // Spans fields1 + fields2 cells, the width of this day's caption row.
                ViewComponent component = addTable("MoreOrLessTable" + d, new Geometry(fields1 + fields2, 1, 0, y));
                ((TableComponent) component).setComponentSpacing(3);
                component.setWidth("100%");
                component.setBackgroundColor(shaded1);
                component = addButton(new Geometry(1, 1, 0, 0), "", "scroll_less_b1_lightgray_16.gif", application.tooltip("Fewer"), "actionEvent:FewerNewRows", "MoreOrLessTable" + d);
                component.setOpaque(false);
                component = addButton(new Geometry(1, 1, 1, 0), "", "scroll_more_b1_lightgray_16.gif", application.tooltip("More"), "actionEvent:MoreNewRows", "MoreOrLessTable" + d);
                component.setOpaque(false);
                component = addSpace(new Geometry(1, 1, 2, 0), "MoreOrLessTable" + d);
                component.setWidth("100%");
                component.setOpaque(false);
                y = y + 1;
                component = addSpace(new Geometry(fields1 + fields2, 1, 0, y));
                component.setOpaque(false);
                y = y + 1;
            }
        }
        // Turns off the character counter on every field created above, so this must run after all
        // fields exist and before redisplay.
        for (int s = 0; s < document.size(); s++) {
            document.setProperty(s, "CharacterCounter", new Value(false));
        }
        redisplay();
    }


    /**
     * Localized week day name of the given date.
     */
    public String getWeekDay(DateTime date) {
        return model.getProjectile().getWeekDay(date);
    }


    /**
     * Whether the given field is enabled for the current user.
     */
    protected boolean isFieldUserEnabled(String field) {
        return DayList.isFieldUserEnabled(application, field);
    }
}
