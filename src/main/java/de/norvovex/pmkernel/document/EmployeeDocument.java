package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateListImpl;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.CostCenter;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.EntityFactory;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Unit;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;
import de.norvovex.pmkernel.model.EmployeeModel;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.pmkernel.util.CalendarUtils;
import de.norvovex.projectile.Projectile;

import java.awt.Color;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Document based employee.
 */
public class EmployeeDocument
        extends EmployeeModel
        implements DocumentBasedEntity {

    /**
     * Backing document; every getter not cached by fetch() reads it on each call, so those values
     * follow edits to the document without a reload.
     */
    private Document document;
    private Application application;
    private Datastore datastore;

    /**
     * Copies the active flag, id, branch and work time out of the document once; reload() must run
     * fetch() again to see later changes to those four fields.
     */
    public EmployeeDocument(Document document) {
        this.document = document;
        this.application = document.getApplication();
        this.datastore = document.getDatastore();
        fetch();
    }

    @Override
    public double calculateRemainingHoliday(DateTime date, boolean subtractAppliedFor, boolean subtractBooked) throws DatastoreException {
        double remaining = document.has("Holiday") ? document.doubleValue("Holiday") : 0;
        try {
            for (Document change : new de.norvovex.project.Employee(document).calculateHoliday(date, true)) {
                remaining += change.doubleValue("Amount");
            }
        } catch (de.norvovex.util.InvalidDateException ex) {
            // no days due or taken before the last booking
        }
        DateTime from = new DateTime(date);
        from.add(java.util.Calendar.DAY_OF_MONTH, 1);
        DateTime until = new DateTime(from);
        until.add(java.util.Calendar.YEAR, 2);
        Projectile projectile = application.getComponentOfType(Projectile.class);
        if (subtractAppliedFor) {
            remaining -= sumWorkingTimesInDays(projectile, from.getTime(), until.getTime(), WorkingTimeType.APPLIED_FOR_HOLIDAY.getName());
        }
        if (subtractBooked) {
            // the day's own holiday, which the account (up to the day before) leaves out
            remaining -= sumWorkingTimesInDays(projectile, date.dateOnly().getTime(), date.getTime(), WorkingTimeType.HOLIDAY.getName());
        }
        return remaining;
    }

    @Override
    public void createAbsences(Projectile projectile, Date start, Date end, WorkingTimeType type, String comment, EntityFactory factory)
            throws ApplicationException, DatastoreException {
        boolean half = type.getName().startsWith("Half");
        ComputationCache cache = ComputationCache.getInstance(application);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTime(new DateTime(start).dateOnly().getTime());
        for (; !day.getTime().after(end); day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            double planned = findPlannedWorkingTime(projectile, day.getTime(), cache, true, false, FindContract.ONLY_SUITABLE, null);
            if (planned > 0) {
                Document absence = application.createDocument("WorkingTime");
                absence.setValue("Employee", new Value(document.createDocumentLink()));
                absence.setValue("Date", new Value(new DateTime(day.getTime())));
                absence.setValue("Presence", new Value(type.getName()));
                absence.setValue("Mode", new Value(half ? 2 : 1));
                absence.setValue("Duration", new Value(half ? planned / 2 : planned));
                if (comment != null) {
                    absence.setValue("Note", new Value(comment));
                }
                absence.save(true);
            }
        }
    }

    /**
     * Fills the cached fields of the model from the document; getId(), getActive(), getFiliale()
     * and getWorkTime() return these copies, not live document values.
     */
    private void fetch() {
        active = document.booleanValue("Active");
        id = document.stringValue("Employee");
        filiale = document.stringValue("Filiale");
        workTime = document.doubleValue("WorkTime");
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Writes only to the document; getId() keeps returning the old cached id until reload() runs
     * fetch() again.
     */
    @Override
    public void setId(String id) {
        document.setValue("Employee", id);
    }

    @Override
    public String getCaption(boolean includeType) {
        return document.getDisplayName(includeType);
    }

    /**
     * Looks the employee up with access control switched off on the link, so the lookup ignores
     * the current user's rights; a missing or inaccessible document yields null rather than an
     * exception.
     */
    @Override
    public Entity find(String id) {
        DocumentLink link = new DocumentLink(
                datastore.getName(),
                "Employee",
                Value.create(id));
        link.setAccessControl(false);

        try {
            Document document = application.getDocument(link);
            return new EmployeeDocument(document);
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            return null;
        }
    }

    /**
     * Returns every employee whose personal number matches, so duplicates in the data show up as
     * several entries; an empty set means no match.
     */
    @Override
    public Set<Employee> findByPersonalNumber(String personalNumber) {
        Set<Employee> result = new HashSet<>();
        Application application = document.getApplication();
        Query query = Query.create(false, "Employee");
        query.setSpecialProperty("SQL_LoadAll", new Value(true));
        query.add(Query.exp("PersonalNumber", "=", Value.create(personalNumber)));
        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d = 
                    documents.getDocument(i);
            result.add((Employee) DocumentEntityFactory.create(d));
        }
        return result;
    }

    /**
     * Contract links that cannot be resolved are logged and skipped, so the list can be shorter
     * than the stored collection.
     */
    @Override
    protected void loadContracts() {
        EntityListImpl<EmployeeContract> contracts = 
                new EntityListImpl<EmployeeContract>();
        Application application = document.getApplication();
        ValueList collection = document.collectionValue("Contracts");
        for (int i = 0; i < collection.size(); i++) {
            try {
                contracts.add((EmployeeContract) DocumentEntityFactory.load(
                        document, "Contracts", i));
            } catch (BrokenLinkException ex) {
                application.log(ex);
            }
        }
        setContracts(contracts);
    }

    @Override
    public String getPersonalNumber() {
        return document.stringValue("PersonalNumber");
    }

    @Override
    public Document getDocument() {
        return document;
    }

    /**
     * Persists only the document; cached fields are not refreshed by saving.
     */
    @Override
    public void save() throws ApplicationException, DatastoreException {
        document.save(true, false);
    }

    /**
     * An access failure on delete is logged and swallowed, so the caller cannot tell a refused
     * delete from a successful one.
     */
    @Override
    public void remove() throws ApplicationException, DatastoreException {
        try {
            document.delete(true, true, ArchiveManagerContainer.DEFAULT);
        } catch (AccessException ex) {
            document.getApplication().log(ex);
        }
    }

    @Override
    public double getMaxCapability() {
        return document.doubleValue("MaxCapability");
    }

    @Override
    public double getWorkTime() {
        return workTime;
    }

    @Override
    public boolean getActive() {
        return active;
    }

    @Override
    public void removeAbsence(Date start, Date end, WorkingTimeType type) throws DatastoreException {
        Query query = Query.create(false, "WorkingTime");
        query.add(Query.exp("Employee", "=", new Value(document.createDocumentLink())));
        // the absence with its open application and its refusal, as findDeleteableAbsences lists them
        List<QueryExpression> presences = new java.util.ArrayList<>();
        for (WorkingTimeType presence : new WorkingTimeType[] {type, WorkingTimeType.getAppliedForType(type), WorkingTimeType.getDeniedType(type)}) {
            if (presence != null) {
                presences.add(Query.exp("Presence", "=", new Value(presence.getName())));
            }
        }
        query.add(new QueryExpression(false, presences));
        query.add(Query.exp("Date", ">=", new Value(new DateTime(start).dateOnly())));
        query.add(Query.exp("Date", "<=", new Value(new DateTime(end).dateOnly())));
        for (Document absence : application.performQuery(query)) {
            absence.delete();
        }
    }

    /**
     * Calendar is chosen by the cached branch, so it reflects the branch at the last fetch().
     */
    @Override
    protected void loadCalendar() {
        calendar = CalendarUtils.getCalendar(getFiliale(), application, true);
    }

    @Override
    public String getFiliale() {
        return filiale;
    }

    /**
     * Collects full, half and special vacation entries in the range; a null start or end leaves
     * that side of the range open. Entries are keyed by date, so two entries on one day leave only
     * the last one read.
     */
    @Override
    public DateList<WorkingTime> findVacations(Date start, Date end) {
        DateList<WorkingTime> result = new DateListImpl(start, end);
        Application application = document.getApplication();
        Query query = Query.create(false, "WorkingTime");
        query.setSpecialProperty("SQL_LoadAll", new Value(true));
        query.add(Query.exp("Employee", "=", 
                Value.create(document.createDocumentLink())));

        query.add(Query.or(
                Query.exp("Presence", "=", new Value(WorkingTimeType.HOLIDAY.toString())),
                Query.exp("Presence", "=", new Value(WorkingTimeType.HALF_VACATION.toString())),
                Query.exp("Presence", "=", new Value(WorkingTimeType.SPECIAL_VACATION.toString()))
        ));

        if (start != null) {
            query.add(Query.exp("Date", ">=",
                    Value.create(new DateTime(start))));
        }
        if (end != null) {
            query.add(Query.exp("Date", "<=",
                    Value.create(new DateTime(end))));
        }
        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d = 
                    documents.getDocument(i);
            result.put(d.dateValue("Date").getTime(), 
                     (WorkingTime) DocumentEntityFactory.create(d));
        }
        return result;
    }

    /**
     * Maps the requested absence type to its applied-for variant and fails fast with an unchecked
     * exception when the type has none.
     */
    @Override
    public DateList<WorkingTime> findAppliedForAbsences(Date start, Date end, WorkingTimeType absenceType) {
        WorkingTimeType appliedForType = WorkingTimeType.getAppliedForType(absenceType);
        if (appliedForType == null) {
            throw new RuntimeException("Absence type '" + absenceType + "' not supported.");
        }
        return findAbsences(start, end, appliedForType);
    }

    /**
     * Same as the applied-for lookup, but for the denied variant of the absence type.
     */
    @Override
    public DateList<WorkingTime> findDeniedAbsences(Date start, Date end, WorkingTimeType absenceType) {
        WorkingTimeType deniedType = WorkingTimeType.getDeniedType(absenceType);
        if (deniedType == null) {
            throw new RuntimeException("Absence type '" + absenceType + "' not supported.");
        }
        return findAbsences(start, end, deniedType);
    }

    @Override
    public DateList<WorkingTime> findAppliedForVacations(Date start, Date end) {
        return findAbsences(start, end, WorkingTimeType.APPLIED_FOR_HOLIDAY);
    }

    @Override
    public DateList<WorkingTime> findDeniedVacations(Date start, Date end) {
        return findAbsences(start, end, WorkingTimeType.DENIED_HOLIDAY);
    }

    /**
     * When the type has a full-day counterpart, the query matches that full type in half-day mode
     * instead of the type itself; otherwise it matches the type directly.
     */
    @Override
    public DateList<WorkingTime> findAbsences(Date start, Date end, WorkingTimeType type) {
        DateList<WorkingTime> result = new DateListImpl(start, end);
        Application application = document.getApplication();
        Query query = Query.create(false, "WorkingTime");
        query.setSpecialProperty("SQL_LoadAll", new Value(true));
        query.add(Query.exp("Employee", "=", 
                Value.create(document.createDocumentLink())));

        WorkingTimeType fullType = WorkingTimeType.getFullType(type);
        if (fullType != null) {
            query.add(Query.exp("Presence", "=",
                    new Value(fullType.toString())));

            query.add(Query.exp("Mode", "=",
                    new Value(WorkingTimeMode.toInt(WorkingTimeMode.HALF_DAY))));
        } else {
            query.add(Query.exp("Presence", "=",
                    new Value(type.toString())));
        }

        if (start != null) {
            query.add(Query.exp("Date", ">=",
                    Value.create(new DateTime(start))));
        }
        if (end != null) {
            query.add(Query.exp("Date", "<=",
                    Value.create(new DateTime(end))));
        }
        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d = 
                    documents.getDocument(i);
            result.put(d.dateValue("Date").getTime(), 
                     (WorkingTime) DocumentEntityFactory.create(d));
        }
        return result;
    }

    /**
     * Every entry that is not a presence counts as an absence, except preliminary types, which are
     * left out unless the settings list them as extra absences for capacity.
     */
    @Override
    public DateList<WorkingTime> findAbsences(Date start, Date end) {
        DateList<WorkingTime> result = new DateListImpl(start, end);
        Application application = document.getApplication();
        Query query = Query.create(false, "WorkingTime");
        query.setSpecialProperty("SQL_LoadAll", new Value(true));
        query.add(Query.exp("Employee", "=", 
                Value.create(document.createDocumentLink())));
        query.add(Query.exp("Presence", "<>",
                Value.create(WorkingTimeType.PRESENT.toString())));
        query.add(Query.exp("Presence", "<>",
                Value.create(WorkingTimeType.PRESENT_PLANNED.toString())));

        List<WorkingTimeType> preliminaryAbsences = 
                WorkingTimeType.getAllPreliminary();

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        List<WorkingTimeType> addPresences = 
                projectile.getSettings().getAdditionalAbsencesForCapacity();

        // A null settings list is treated like an empty one, so every preliminary type is filtered
        // out.
        for (WorkingTimeType type : preliminaryAbsences) {
            if (addPresences == null || !addPresences.contains(type)) {
                query.add(Query.exp("Presence", "!=", 
                        new Value(type.toString())));
            }
        }

        if (start != null) {
            query.add(Query.exp("Date", ">=",
                    Value.create(new DateTime(start))));
        }
        if (end != null) {
            query.add(Query.exp("Date", "<=",
                    Value.create(new DateTime(end))));
        }
        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d = 
                    documents.getDocument(i);
            result.put(d.dateValue("Date").getTime(), 
                     (WorkingTime) DocumentEntityFactory.create(d));
        }
        return result;
    }

    @Override
    public DateList<WorkingTime> findAllWorkingTimes(Date start, Date end) {
        DateList<WorkingTime> result = new DateListImpl(start, end);
        Application application = document.getApplication();
        Query query = Query.create(false, "WorkingTime");
        query.setSpecialProperty("SQL_LoadAll", new Value(true));
        query.add(Query.exp("Employee", "=", 
                Value.create(document.createDocumentLink())));
        if (start != null) {
            query.add(Query.exp("Date", ">=",
                    Value.create(new DateTime(start))));
        }
        if (end != null) {
            query.add(Query.exp("Date", "<=",
                    Value.create(new DateTime(end))));
        }
        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d = 
                    documents.getDocument(i);
            result.put(d.dateValue("Date").getTime(), 
                     (WorkingTime) DocumentEntityFactory.create(d));
        }
        return result;
    }

    /**
     * Converts each matching entry into a day fraction: full-day mode gives 1, half-day mode 0.5,
     * and any other mode compares the booked duration with the planned time for that day.
     */
    @Override
    public DateList<Double> findWorkingTimesInDays(Projectile projectile, Date start, Date end, String presence) {
        DateList<Double> result = new DateListImpl(start, end);
        Application application = document.getApplication();
        Query query = Query.create(false, "WorkingTime");
        query.setSpecialProperty("SQL_LoadAll", new Value(true));
        query.add(Query.exp("Employee", "=",
                Value.create(document.createDocumentLink())));
        query.add(Query.exp("Presence", "=", Value.create(presence)));
        if (start != null) {
            query.add(Query.exp("Date", ">=",
                    Value.create(new DateTime(start))));
        }
        if (end != null) {
            query.add(Query.exp("Date", "<=",
                    Value.create(new DateTime(end))));
        }
        // Sorted by date, presumably so the shared project cache is filled in date order across
        // the loop.
        Sorting sort = new Sorting();
        sort.sort("Date", true);
        query.setSorting(sort);

        ComputationCache computationCache = ComputationCache.getInstance(application);
        // Shared by all planned-time lookups in this call so the same dates are not computed
        // again.
        SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();

        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d = 
                    documents.getDocument(i);

            double day = 0;
            WorkingTime workingTime = new WorkingTimeDocument(d);


            WorkingTimeMode mode = workingTime.getMode();
            if (mode == WorkingTimeMode.FULL_DAY) {
                day = 1;
            } else if (mode == WorkingTimeMode.HALF_DAY) {
                day = 0.5;
            } else {
                double workingTimeDay = findPlannedWorkingTime(projectile,
                        workingTime.getDate(),
                        computationCache, Employee.FindContract.ONLY_SUITABLE, projectsCache);


                // With no planned time for the day, the entry stays 0 so there is no division by
                // zero. Otherwise, for example 6h booked against 8h planned gives 0.75, which
                // rounds to 1; 2h against 8h gives 0.25, which rounds to 0.5. A ratio of exactly
                // 0.5 is kept as it is.
                if (workingTimeDay > 0) {
                    // Round the fraction of the planned day to a half or a full day
                    day = workingTime.getDuration() / workingTimeDay;
                    if (day > 1.0 / 2.0) {
                        day = 1;
                    }
                    if (day < 1.0 / 2.0) {
                        day = 0.5;
                    }
                }
            }
            result.put(d.dateValue("Date").getTime(), new Double(day));
        }
        return result;
    }

    @Override
    public DateList<WorkingTime> findAppliedForSparetimeCompensations(Date start, Date end) {
        return findSparetimeCompensations(start, end, WorkingTimeType.APPLIED_FOR_SPARE_TIME_COMPENSATION);
    }

    @Override
    public DateList<WorkingTime> findDeniedSparetimeCompensations(Date start, Date end) {
        return findSparetimeCompensations(start, end, WorkingTimeType.DENIED_SPARE_TIME_COMPENSATION);
    }

    @Override
    public DateList<WorkingTime> findSparetimeCompensations(Date start, Date end) {
        DateList<WorkingTime> result = new DateListImpl(start, end);
        Application application = document.getApplication();
        Query query = Query.create(false, "WorkingTime");
        query.setSpecialProperty("SQL_LoadAll", new Value(true));
        query.add(Query.exp("Employee", "=", 
                Value.create(document.createDocumentLink())));
        query.add(Query.exp("Presence", "=", new Value(WorkingTimeType.SPARE_TIME_COMPENSATION.toString())));
        if (start != null) {
            query.add(Query.exp("Date", ">=",
                    Value.create(new DateTime(start))));
        }
        if (end != null) {
            query.add(Query.exp("Date", "<=",
                    Value.create(new DateTime(end))));
        }
        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d = 
                    documents.getDocument(i);
            result.put(d.dateValue("Date").getTime(), 
                     (WorkingTime) DocumentEntityFactory.create(d));
        }
        return result;
    }

    /**
     * Shared body for the applied-for and denied variants; it matches only the given presence type
     * within the optional date range.
     */
    private DateList<WorkingTime> findSparetimeCompensations(Date start, Date end, WorkingTimeType type) {
        DateList<WorkingTime> result = new DateListImpl(start, end);
        Application application = document.getApplication();
        Query query = Query.create(false, "WorkingTime");
        query.setSpecialProperty("SQL_LoadAll", new Value(true));
        query.add(Query.exp("Employee", "=", 
                Value.create(document.createDocumentLink())));
        query.add(Query.exp("Presence", "=", new Value(type.toString())));
        if (start != null) {
            query.add(Query.exp("Date", ">=",
                    Value.create(new DateTime(start))));
        }
        if (end != null) {
            query.add(Query.exp("Date", "<=",
                    Value.create(new DateTime(end))));
        }
        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d = 
                    documents.getDocument(i);
            result.put(d.dateValue("Date").getTime(), 
                     (WorkingTime) DocumentEntityFactory.create(d));
        }
        return result;
    }

    @Override
    protected Set<Job> loadJobs() {
        return loadJobs(null, null);
    }

    /**
     * A reversed range is swapped, so for example 10th to 1st is searched as 1st to 10th. A job
     * matches when its planning period overlaps the range, and a null bound leaves that side open.
     * Project data is loaded together with the job.
     */
    @Override
    protected Set<Job> loadJobs(PureDate start, PureDate end) {
        if (start != null && end != null && start.after(end)) {
            // Fix swapped start and end
            PureDate tmp = start;
            start = end;
            end = tmp;
        }
        Set<Job> jobs = new HashSet<Job>();
        Query query = Query.create(false, "Job");
        SQLDatastore.earlyLoad(query, "Project");
        query.add(Query.exp("Employee", "=",
                Value.create(document.createDocumentLink())));
        if (end != null) {
            query.add(Query.exp("BeginDatePlanning", "<=",
                    new Value(end)));
        }
        if (start != null) {
            query.add(Query.exp("EndDatePlanning", ">=",
                    new Value(start)));
        }
        Application application = document.getApplication();
        CollectionDocument documents = application.performQuery(query);
        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document d =
                    documents.getDocument(i);
            jobs.add((Job) DocumentEntityFactory.create(d));
        }
        return jobs;
    }

    /**
     * Drops the cached calendar, contracts and jobs so they load again lazily, then refreshes the
     * cached fields from the reloaded document.
     */
    @Override
    public void reload() throws DatastoreException {
        document.reload();
        calendar = null;
        super.setContracts(null);
        super.setJobs(null);
        fetch();
    }

    @Override
    public String getAddress() {
        return document.stringValue("Address");
    }

    @Override
    public String getPostalCode() {
        return document.stringValue("PostalCode");
    }

    @Override
    public String getCity() {
        return document.stringValue("City");
    }

    @Override
    public String getCountry() {
        return document.stringValue("Country");
    }

    @Override
    public String getCostCenter() {
        return document.stringValue("CostCenter");
    }

    @Override
    public String getWorkPhone() {
        return document.stringValue("WorkPhone");
    }

    @Override
    public String getHomePhone() {
        return document.stringValue("HomePhone");
    }

    @Override
    public String getHandy() {
        return document.stringValue("Handy");
    }

    @Override
    public String getEmail() {
        return document.stringValue("Email");
    }

    @Override
    public String getDepartment() {
        return document.stringValue("Department");
    }

    @Override
    public String getFunction() {
        return document.stringValue("Function");
    }

    @Override
    public String getName() {
        return document.stringValue("Name");
    }

    @Override
    public String getFirstName() {
        return document.stringValue("FirstName");
    }

    /**
     * A broken cost center link is logged and leaves the cost center document unset, with no
     * exception to the caller.
     */
    @Override
    protected void loadCostCenterDocument() {
        try {
            setCostCenterDocument((CostCenter) DocumentEntityFactory.load(
                    document, "CostCenter"));
        } catch (BrokenLinkException ex) {
            application.log(ex);
        }
    }

    /**
     * Returns null when the stored value is missing.
     */
    @Override
    public Date getTrackingRestriction() {
        DateTime date = document.dateTimeValue("TrackingRestriction");
        return date == null ? null : date.getTime();
    }

    /**
     * Always stores a DateTime wrapper, even when the argument is null.
     */
    @Override
    public void setTrackingRestriction(Date trackingRestriction) {
        document.setValue("TrackingRestriction",
                trackingRestriction == null ? new Value((byte) 4) : new Value(new DateTime(trackingRestriction)));
    }

    @Override
    public Date getTrackingRestrictionPrev() {
        DateTime date = document.dateTimeValue("TrackingRestrictionPrev");
        return date == null ? null : date.getTime();
    }

    @Override
    public void setTrackingRestrictionPrev(Date trackingRestrictionPrev) {
        document.setValue("TrackingRestrictionPrev",
                trackingRestrictionPrev == null ? new Value((byte) 4) : new Value(new DateTime(trackingRestrictionPrev)));
    }

    /**
     * Checked with hasValue first, so an employee without the field gets null.
     */
    @Override
    public Date getLastHolidayBookingDate() {
        if (document.hasValue("DateEntryHoliday")) {
            DateTime date = document.dateTimeValue("DateEntryHoliday");
            return date == null ? null : date.getTime();
        } else {
            return null;
        }
    }

    @Override
    public String getStatus() {
        return document.stringValue("Status");
    }

    /**
     * A missing field counts as false.
     */
    @Override
    public boolean getUnlimitedPlanable() {
        if (document.hasValue("UnlimitedPlanable")) {
            return document.booleanValue("UnlimitedPlanable");
        }

        return false;
    }

    /**
     * Unit links that cannot be resolved are logged and skipped.
     */
    @Override
    protected void loadUnits() {
        EntityListImpl<Unit> units = new EntityListImpl<Unit>();
        Application application = document.getApplication();
        ValueList collection = document.collectionValue("Unit");
        for (int i = 0; i < collection.size(); i++) {
            try {
                UnitDocument unit = (UnitDocument) DocumentEntityFactory.load(
                        document, "Unit", i);
                units.add(unit);
            } catch (BrokenLinkException ex) {
                application.log(ex);
            }
        }
        setUnits(units);
    }

    @Override
    public LocalizedString getStateValue() {
        return document.getStateValue();
    }

    @Override
    public Color getStateColor() {
        return document.getStateColor();
    }

    @Override
    public boolean recalculateFigures(FigureAgeDefinition age, boolean onlyVisible, boolean recalculateOutdated) {
        return document.recalculateFigures(age, onlyVisible, recalculateOutdated);
    }

    @Override
    public DocumentLink createLink() {
        return document.createDocumentLink();
    }
}
