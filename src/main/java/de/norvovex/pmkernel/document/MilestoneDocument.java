package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PersonDayTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.Deadline;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.pmkernel.model.GanttModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Document based milestone: a Milestone document, reached when MilestoneClosed is set. Its
 * timings are the stored ProjectTimings linking it in JobA (outgoing) or JobB (incoming).
 */
public class MilestoneDocument implements Milestone, DocumentBasedEntity {

    private final Document document;

    public MilestoneDocument(Document document) {
        this.document = document;
    }

    @Override
    public DocumentLink createLink() {
        return document.createDocumentLink();
    }

    /**
     * Equal to the milestone of the same stored document.
     */
    @Override
    public boolean equals(Object other) {
        // A milestone with a null id equals only itself. Wrappers of one stored document are
        // equal, matching hashCode.
        return this == other || other instanceof MilestoneDocument && document.getId() != null
                && document.getId().equals(((MilestoneDocument) other).document.getId());
    }

    /**
     * A milestone that is fixed or reached stays on its date; else it is reached as soon as the
     * timings to it allow, not before the limit. The result is kept in the cache.
     */
    @Override
    public Date findEarliest(Date limit, Map<Entity, TimePeriod> cache, boolean ignoreEmployeeRestrictions, boolean ignoreBuffers) {
        // Memoised per entity, so a milestone reached from several paths is computed once. Its
        // period is a single point, with start equal to end.
        TimePeriod known = cache.get(this);
        if (known != null) {
            return known.getStart().getTime();
        }
        // The limit is the floor. The result only moves later through the predecessors' dates.
        Date result = limit;
        // A fixed or reached milestone takes its stored Date, regardless of limit and
        // predecessors. Without a Date the result is null.
        if (getFixed() || findMilestoneReached()) {
            result = getDate();
        } else {
            // Loaded without an entity cache, so every uncached call queries the datastore.
            EntityList<ProjectTiming> incoming = getIncomingTimings(null);
            for (int i = 0; i < incoming.size(); i++) {
                ProjectTiming timing = incoming.getEntity(i);
                Linkable predecessor = timing.getSource();
                Date date = null;
                if (predecessor instanceof Milestone) {
                    date = ((Milestone) predecessor).findEarliest(limit, cache, ignoreEmployeeRestrictions, ignoreBuffers);
                } else if (predecessor instanceof Process) {
                    TimePeriod period = ((Process) predecessor).findEarliest(limit, cache, ignoreEmployeeRestrictions, ignoreBuffers);
                    String order = timing.getProjectOrder();
                    // StartStart and StartEnd wait for the predecessor's start, every other order
                    // for its end. For example, a process running from day 3 to day 7 gives day 3
                    // under StartStart and day 7 otherwise.
                    date = ( order.equals("StartStart") || order.equals("StartEnd") ? period.getStart() : period.getEnd() ).getTime();
                }
                if (!ignoreBuffers) {
                    // The buffer is added after choosing start or end and before the max, so each
                    // timing's buffer counts only on its own path.
                    date = timing.applyMinBufferTime(date, true);
                }
                // The latest of the limit and all buffered predecessor dates wins.
                result = DateUtils.getMax(result, date);
            }
        }
        // Written only after all predecessors are done, so the timings must not form a cycle or
        // the recursion never ends.
        cache.put(this, new TimePeriod(result, result));
        return result;
    }

    @Override
    public boolean findMilestoneReached() {
        return document.booleanValue("MilestoneClosed");
    }

    /**
     * The most milestones not reached on a path from here on, this one counted while it is not
     * reached.
     */
    @Override
    public int findNumberOfWaitingMilestones(Map cache) {
        // The cache maps entities to Integer counts. It is filled on the way back, so a cycle
        // among timings recurses without end.
        Integer result = (Integer) cache.get(this);
        if (result == null) {
            int subResult = 0;
            EntityList<ProjectTiming> outgoing = getOutgoingTimings(null);
            for (int i = 0; i < outgoing.size(); i++) {
                // Longest path, not sum. For example, branches with 2 and 3 waiting milestones
                // behind this unreached one give 4.
                subResult = Math.max(subResult, outgoing.getEntity(i).getTarget().findNumberOfWaitingMilestones(cache));
            }
            result = subResult + (findMilestoneReached() ? 0 : 1);
            cache.put(this, result);
        }
        return result;
    }

    @Override
    public Date getDate() {
        DateTime date = document.dateValue("Date");
        // Cut to its PureDate, so findEarliest and getTimepoint work with the day.
        return date == null ? null : new PureDate(date).getTime();
    }

    /**
     * The Deadline documents the milestone's Deadlines list links; one that cannot be read is
     * logged and left out.
     */
    @Override
    public List<Deadline> getDeadlines() {
        List<Deadline> deadlines = new ArrayList<Deadline>();
        // A link to a missing or unreadable document is skipped, so the list may be shorter than
        // Deadlines.
        for (Value link : document.collectionValue("Deadlines")) {
            try {
                deadlines.add(new DeadlineDocument(document.getApplication().getDocument(link.documentLinkValue()), this));
            } catch (DatastoreException | AccessException ex) {
                document.getApplication().log(ex);
            }
        }
        return deadlines;
    }

    @Override
    public String getDescription() {
        return document.stringValue("Description");
    }

    @Override
    public Document getDocument() {
        return document;
    }

    /**
     * An employee that cannot be read is logged and counts as none.
     */
    @Override
    public Employee getEmployee() {
        Document employee = linkedDocument("Employee");
        return employee == null ? null : new EmployeeDocument(employee);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.MILESTONE;
    }

    @Override
    public boolean getFixed() {
        return document.booleanValue("Fixed");
    }

    @Override
    public int getGanttDepth(Map cache, GanttRelevantEntities relevantEntities) throws CircleException {
        return new GanttModel().getDepth(this, cache, relevantEntities);
    }

    /** The timings from the processes and milestones the stored ProjectTimings link in JobA. */
    @Override
    public EntityList<ProjectTiming> getIncomingTimings(EntityCache cache) {
        return loadTimings(true, cache);
    }

    @Override
    public String getNumber() {
        return document.stringValue("Number");
    }

    /** The timings to the processes and milestones the stored ProjectTimings link in JobB. */
    @Override
    public EntityList<ProjectTiming> getOutgoingTimings(EntityCache cache) {
        return loadTimings(false, cache);
    }

    /**
     * A project that cannot be read is logged and counts as none.
     */
    @Override
    public Project getProject() {
        Document project = linkedDocument("Project");
        return project == null ? null : new ProjectDocument(project);
    }

    /** The start of the milestone's day; null without a date. */
    @Override
    public PersonDayTime getTimepoint() {
        Date date = getDate();
        return date == null ? null : new PersonDayTime(date, 0);
    }

    @Override
    public int hashCode() {
        return document.getId() == null ? System.identityHashCode(this) : document.getId().hashCode();
    }

    @Override
    public void setDate(Date date) {
        // A null date stores an empty date value. The field is cleared but keeps its type; the
        // other setters do the same.
        document.setValue("Date", date == null ? new Value(Value.DATE) : new Value(new DateTime(date)));
    }

    @Override
    public void setDescription(String description) {
        document.setValue("Description", description);
    }

    @Override
    public void setEmployee(Employee employee) {
        document.setValue("Employee", employee == null ? new Value(Value.DOCUMENT_LINK) : new Value(employee.createLink()));
    }

    @Override
    public void setFixed(Boolean fixed) {
        document.setValue("Fixed", fixed == null ? new Value(Value.BOOLEAN) : new Value(fixed));
    }

    @Override
    public void setProject(Project project) {
        // The project must be document based. Any other Project implementation fails the cast with
        // ClassCastException.
        document.setValue("Project", project == null ? new Value(Value.DOCUMENT_LINK)
                : new Value(((DocumentBasedEntity) project).getDocument().createDocumentLink()));
    }

    /** Sets the milestone's day; null clears it. */
    @Override
    public void setTimepoint(PersonDayTime timepoint) {
        // Only the timepoint's day is stored, so getTimepoint later gives the start of that day,
        // not the time passed in.
        setDate(timepoint == null ? null : timepoint.getDay());
    }

    @Override
    public String toString() {
        return getCaption(false);
    }

    /**
     * The timings between the milestone and the entities the stored ProjectTimings link on the
     * other side, each entity once (with the first timing stored to it); a linked job stands for
     * its process.
     */
    private EntityList<ProjectTiming> loadTimings(boolean in, EntityCache cache) {
        // LinkedHashMaps keep the order in which timings were found. others keeps the last entity
        // object per address, timings the first timing document.
        Map<EntityAddress, Linkable> others = new LinkedHashMap<EntityAddress, Linkable>();
        Map<EntityAddress, Document> timings = new LinkedHashMap<EntityAddress, Document>();
        Query query = Query.create(false, "ProjectTiming");
        // Incoming timings have this milestone in JobB and outgoing ones in JobA. The other side
        // is read from the opposite field.
        query.add(Query.exp(in ? "JobB" : "JobA", "=", new Value(document.createDocumentLink())));
        for (Document timing : document.getApplication().perform(query)) {
            try {
                Entity other = DocumentEntityFactory.load(timing, in ? "JobA" : "JobB");
                // A job is replaced by its process, so timings from several jobs of one process
                // fold into one entry.
                if (other instanceof Job) {
                    other = ((Job) other).getProcess(cache);
                }
                // Entities that are not Linkable, and empty links (null), are dropped without a
                // log entry.
                if (other instanceof Linkable) {
                    others.put(new EntityAddress(other), (Linkable) other);
                    timings.putIfAbsent(new EntityAddress(other), timing);
                }
            } catch (BrokenLinkException ex) {
                document.getApplication().log(ex);
            }
        }
        EntityList<ProjectTiming> result = new EntityListImpl<ProjectTiming>();
        for (Map.Entry<EntityAddress, Linkable> other : others.entrySet()) {
            Document timing = timings.get(other.getKey());
            // With in, the other side is the source and this milestone the target; otherwise the
            // reverse.
            result.add(in ? new ProjectTimingDocument(other.getValue(), this, timing)
                    : new ProjectTimingDocument(this, other.getValue(), timing));
        }
        return result;
    }
}
