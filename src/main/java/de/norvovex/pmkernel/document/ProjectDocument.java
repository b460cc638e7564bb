package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.Budget;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Customer;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.Unit;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.pmkernel.model.ProjectModel;
import de.norvovex.money.Currency;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Document based project.
 */
public class ProjectDocument extends ProjectModel implements DocumentBasedEntity {

    private final Document document;
    private EntityList<Job> jobs;
    private EntityList<Milestone> milestones;
    /**
     * Null means not read yet; getJobs, getMilestones and getSubprojects fill these on first use,
     * and reload clears them.
     */
    private List<Project> subprojects;

    public ProjectDocument(Document document) {
        this.document = document;
    }

    @Override
    public DocumentLink createLink() {
        return document.createDocumentLink();
    }

    /**
     * Equal to the project of the same stored document.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ProjectDocument && document.getId() != null
                && document.getId().equals(((ProjectDocument) other).document.getId());
    }

    /**
     * The Project document stored under the id, read anew.
     */
    @Override
    public Entity find(String id) {
        // Any failure to load the document yields null instead of an exception, so callers cannot
        // tell a missing project from an unreadable one.
        try {
            return new ProjectDocument(document.getApplication().load(new DocumentLink("Project", id)));
        } catch (DatastoreException ex) {
            return null;
        }
    }

    @Override
    public String getActive() {
        return document.stringValue("Active");
    }

    /** BeginTime; 0, the start of the day, when unset. */
    @Override
    public double getBeginTime() {
        return document.doubleValue("BeginTime");
    }

    /**
     * The stored Budget documents whose Project is this one.
     */
    @Override
    public EntityList<Budget> getBudgets() {
        Query query = Query.create(false, "Budget");
        query.add(Query.exp("Project", "=", new Value(document.createDocumentLink())));
        EntityList<Budget> budgets = new EntityListImpl<Budget>();
        for (Document budget : document.getApplication().performQuery(query)) {
            // Each budget is handed this project's document along with its own.
            budgets.add(new BudgetDocument(budget, document));
        }
        return budgets;
    }

    /**
     * The currency ProjectCurrency links; a currency that cannot be read is logged and counts as
     * none.
     */
    @Override
    public Currency getCurrency() {
        Document currency = linkedDocument("ProjectCurrency");
        return currency == null ? null : new Currency(currency);
    }

    /**
     * A customer that cannot be read is logged and counts as none.
     */
    @Override
    public Customer getCustomer() {
        Document customer = linkedDocument("Customer");
        return customer == null ? null : new CustomerDocument(customer);
    }

    @Override
    public String getDescription() {
        return document.stringValue("Description");
    }

    @Override
    public Document getDocument() {
        return document;
    }

    /** EndTime; 1, the end of the day, when unset. */
    @Override
    public double getEndTime() {
        return document.getValue("EndTime").isNull() ? 1 : document.doubleValue("EndTime");
    }

    /**
     * The last planned day (ProjectEndDatePlanning) and the end time.
     */
    @Override
    public PersonDayTime getEndTimepoint() {
        Date end = getProjectEndDatePlanning();
        return end == null ? null : new PersonDayTime(end, getEndTime());
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.PROJECT;
    }

    @Override
    public boolean getExternal() {
        return document.booleanValue("External");
    }

    @Override
    public boolean getFixed() {
        return document.booleanValue("Fixed");
    }

    /**
     * Read once, so the planning works on the same job instances throughout.
     */
    @Override
    public EntityList<Job> getJobs() {
        // Only the call without a cache fills the field; getJobs(cache) builds a new list on every
        // call.
        if (jobs == null) {
            jobs = getJobs(null);
        }
        return jobs;
    }

    @Override
    public EntityList<Job> getJobs(EntityCache cache) {
        Query query = Query.create(false, "Job");
        query.add("Project", "=", new Value(document.createDocumentLink()));
        EntityList<Job> jobs = new EntityListImpl<Job>();
        for (Document job : document.getApplication().getDefaultDatastore().perform(query)) {
            // An entry the cache holds under a JOB address is cast to Job, so the cache must keep
            // only jobs under such addresses.
            Entity cached = cache == null ? null : cache.get(new EntityAddress(EntityType.JOB, job.getId()));
            if (cached == null) {
                cached = new JobDocument(job);
                // The new job goes into the cache so later lookups with the same cache share this
                // instance.
                if (cache != null) {
                    cache.put(cached);
                }
            }
            jobs.add((Job) cached);
        }
        return jobs;
    }

    /**
     * The Milestone documents whose Project is this one; read once, like the jobs.
     */
    @Override
    public EntityList<Milestone> getMilestones() {
        if (milestones == null) {
            Query query = Query.create(false, "Milestone");
            query.add(Query.exp("Project", "=", new Value(document.createDocumentLink())));
            milestones = new EntityListImpl<Milestone>();
            for (Document milestone : document.getApplication().getDefaultDatastore().perform(query)) {
                milestones.add(new MilestoneDocument(milestone));
            }
        }
        return milestones;
    }

    @Override
    public String getNumber() {
        return document.stringValue("Number");
    }

    /**
     * A parent that cannot be read is logged and counts as none.
     */
    @Override
    public Project getParentProject() {
        Document parent = linkedDocument("ParentProject");
        return parent == null ? null : new ProjectDocument(parent);
    }

    @Override
    public boolean getPreventProjectPlanning() {
        return document.booleanValue("PreventProjectPlanning");
    }

    @Override
    public String getPriority() {
        return document.stringValue("Priority");
    }

    /** A copy of the Probability value. */
    @Override
    public Value getProbability() {
        return new Value(document.getValue("Probability"));
    }

    @Override
    public Date getProjectBeginDatePlanning() {
        return day("ProjectBeginDatePlanning");
    }

    @Override
    public Date getProjectEndDatePlanning() {
        return day("ProjectEndDatePlanning");
    }

    /** The employees ProjectManagers links; one that cannot be read is logged and left out. */
    @Override
    public EntityList<Employee> getProjectManagers() {
        return employees("ProjectManagers");
    }

    /** The employees ProjectTeam links; one that cannot be read is logged and left out. */
    @Override
    public EntityList<Employee> getProjectTeam() {
        return employees("ProjectTeam");
    }

    /**
     * The first planned day (ProjectBeginDatePlanning) and the begin time.
     */
    @Override
    public PersonDayTime getStartTimepoint() {
        Date begin = getProjectBeginDatePlanning();
        return begin == null ? null : new PersonDayTime(begin, getBeginTime());
    }

    /**
     * The projects whose ParentProject is this one; read once, like the jobs.
     */
    @Override
    public List<Project> getSubprojects() {
        if (subprojects == null) {
            Query query = Query.create(false, "Project");
            query.add(Query.exp("ParentProject", "=", new Value(document.createDocumentLink())));
            subprojects = new ArrayList<Project>();
            for (Document sub : document.getApplication().performQuery(query)) {
                subprojects.add(new ProjectDocument(sub));
            }
        }
        return subprojects;
    }

    /**
     * The project the TopProject link names; without one, found up the parents.
     */
    @Override
    public Project getTopProject() {
        Document top = linkedDocument("TopProject");
        if (top != null) {
            return new ProjectDocument(top);
        }
        Project parent = getParentProject();
        // Recurses up ParentProject until a project has a TopProject link or no parent. The parent
        // links must not form a cycle without a TopProject, or the recursion never ends.
        return parent == null ? this : parent.getTopProject();
    }

    /**
     * A unit that cannot be read is logged and counts as none.
     */
    @Override
    public Unit getUnit() {
        Document unit = linkedDocument("Unit");
        return unit == null ? null : new UnitDocument(unit);
    }

    @Override
    public int hashCode() {
        return document.getId() == null ? System.identityHashCode(this) : document.getId().hashCode();
    }

    /**
     * Reads the project's stored values anew and forgets the jobs, milestones and subprojects
     * read before.
     */
    @Override
    public void reload() throws DatastoreException {
        // If the document cannot be reloaded, the exception leaves the lists read before in place.
        document.reload();
        jobs = null;
        milestones = null;
        subprojects = null;
    }

    @Override
    public void save() throws DatastoreException {
        document.save(true, false);
    }

    @Override
    public void setDescription(String description) {
        document.setValue("Description", description);
    }

    /**
     * Sets the last planned day and the end time; null clears both.
     */
    @Override
    public void setEndTimepoint(PersonDayTime endTimepoint) {
        setProjectEndDatePlanning(endTimepoint == null ? null : endTimepoint.getDay());
        // Clearing stores an empty NUMBER value, so getEndTime then reports 1.
        document.setValue("EndTime", endTimepoint == null ? new Value(Value.NUMBER) : new Value(endTimepoint.getTime()));
    }

    @Override
    public void setExternal(Boolean external) {
        document.setValue("External", external == null ? new Value(Value.BOOLEAN) : new Value(external));
    }

    @Override
    public void setFixed(Boolean fixed) {
        document.setValue("Fixed", fixed == null ? new Value(Value.BOOLEAN) : new Value(fixed));
    }

    /** Forgets the jobs read before, so they are read anew; or takes the given ones. */
    public void setJobs(EntityList<Job> jobs) {
        this.jobs = jobs;
    }

    /** Forgets the milestones read before, so they are read anew; or takes the given ones. */
    public void setMilestones(EntityList<Milestone> milestones) {
        this.milestones = milestones;
    }

    /**
     * Sets the parent project and tells the project's listener, as an edit of the field does: a new
     * project takes over the parent's values (Priority, Currency, Customer, ...).
     */
    @Override
    public void setParentProject(Project parentProject) {
        // A non-null parent must be a DocumentBasedEntity for the cast to succeed.
        document.setValue("ParentProject", parentProject == null ? new Value(Value.DOCUMENT_LINK)
                : new Value(((DocumentBasedEntity) parentProject).getDocument().createDocumentLink()));
        try {
            // The value stays set even if the listener fails; the failure is only logged.
            document.notifyChange("ParentProject");
        } catch (DatastoreException ex) {
            document.getApplication().log(ex);
        }
    }

    @Override
    public void setPriority(String priority) {
        document.setValue("Priority", priority);
    }

    @Override
    public void setProjectBeginDatePlanning(Date day) {
        // Reading goes through day(), which reduces the stored date to the start of its day.
        document.setValue("ProjectBeginDatePlanning", day == null ? new Value(Value.DATE) : new Value(new DateTime(day)));
    }

    @Override
    public void setProjectEndDatePlanning(Date day) {
        document.setValue("ProjectEndDatePlanning", day == null ? new Value(Value.DATE) : new Value(new DateTime(day)));
    }

    /**
     * Sets the first planned day and the begin time; null clears both.
     */
    @Override
    public void setStartTimepoint(PersonDayTime startTimepoint) {
        setProjectBeginDatePlanning(startTimepoint == null ? null : startTimepoint.getDay());
        document.setValue("BeginTime", startTimepoint == null ? new Value(Value.NUMBER) : new Value(startTimepoint.getTime()));
    }

    /** Forgets the subprojects read before, so they are read anew; or takes the given ones. */
    public void setSubprojects(List<Project> subprojects) {
        this.subprojects = subprojects;
    }

    @Override
    public void setTopProject(Project topProject) {
        // Unlike the other link setters, this one has no null branch: topProject must be a
        // DocumentBasedEntity.
        document.setValue("TopProject", new Value(((DocumentBasedEntity) topProject).getDocument().createDocumentLink()));
    }

    @Override
    public void setUnit(Unit unit) {
        document.setValue("Unit", unit == null ? new Value(Value.DOCUMENT_LINK)
                : new Value(((DocumentBasedEntity) unit).getDocument().createDocumentLink()));
    }

    /** The day of the date field, at its start; null when unset. */
    private Date day(String field) {
        DateTime date = document.dateValue(field);
        return date == null ? null : new PureDate(date).getTime();
    }

    /** The employees the collection field links; one that cannot be read is logged and left out. */
    private EntityList<Employee> employees(String field) {
        EntityList<Employee> employees = new EntityListImpl<Employee>();
        // An unset field gives an empty list, not an error.
        if (document.hasValue(field)) {
            for (Value employee : document.collectionValue(field)) {
                try {
                    employees.add(new EmployeeDocument(document.getApplication().load(employee.documentLinkValue())));
                } catch (DatastoreException ex) {
                    document.getApplication().log(ex);
                }
            }
        }
        return employees;
    }
}
