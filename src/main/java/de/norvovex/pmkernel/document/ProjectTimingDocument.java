package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Document based timing between two processes or milestones: the stored ProjectTiming whose JobA
 * links the source (a job of a process) and whose JobB links the target. A timing is told apart
 * by its source and target, so a new one between the same two is the one stored between them.
 */
public class ProjectTimingDocument implements ProjectTiming, DocumentBasedEntity {

    /**
     * Source and target make up getId, which equals and hashCode use. Changing them changes a
     * timing's identity, so do not change them while it sits in a hash set or map.
     */
    private Linkable source;

    private Linkable target;

    private final Datastore datastore;

    /**
     * Null until findDocument finds a stored timing or getDocument creates a new one.
     */
    private Document document;

    public ProjectTimingDocument(Linkable source, Linkable target, Datastore datastore) {
        this.source = source;
        this.target = target;
        this.datastore = datastore;
    }

    /**
     * The stored timing; its source and target are read from JobA and JobB (a job stands for its
     * process).
     */
    public ProjectTimingDocument(Document document) {
        // Links that cannot be read are logged, and that side is left null.
        this(linkable(document, "JobA"), linkable(document, "JobB"), document);
    }

    /** The stored timing between source and target. */
    public ProjectTimingDocument(Linkable source, Linkable target, Document document) {
        this(source, target, document.getDatastore());
        this.document = document;
    }

    /**
     * MinTime days later (or earlier); with 5 DaysPerWeek counted on weekdays only.
     */
    @Override
    public Date applyMinBufferTime(Date date, boolean forward) {
        Document timing = findDocument();
        if (date == null || timing == null) {
            return date;
        }
        // MinTime is cut to whole days; zero or a negative value returns the date unchanged. With
        // 5 DaysPerWeek, a Friday plus 2 days steps over Saturday and Sunday and gives Tuesday.
        int days = (int) timing.doubleValue("MinTime");
        boolean weekdaysOnly = timing.intValue("DaysPerWeek") == 5;
        // Day and weekday come from the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        while (days > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, forward ? 1 : -1);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            // Weekends are skipped only when DaysPerWeek is exactly 5; any other value counts
            // every day.
            if (!weekdaysOnly || weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) {
                days--;
            }
        }
        return calendar.getTime();
    }

    @Override
    public PersonDayTime applyMinBufferTime(PersonDayTime time, boolean forward) {
        // Only the day is shifted; the person time is kept.
        return time == null ? null : new PersonDayTime(applyMinBufferTime(time.getDay(), forward), time.getPersonTime());
    }

    /**
     * Equal to the timing between the same source and target.
     */
    @Override
    public boolean equals(Object other) {
        // Two instances between the same source and target are equal even when they hold different
        // documents or none.
        return this == other || other instanceof ProjectTimingDocument && getId() != null
                && getId().equals(((ProjectTimingDocument) other).getId());
    }

    /**
     * The source's caption and the target's.
     */
    @Override
    public String getCaption(boolean includeType) {
        // A missing side shows as an empty caption, e.g. " - Target".
        String caption = (source == null ? "" : source.getCaption(false)) + " - " + (target == null ? "" : target.getCaption(false));
        return includeType ? "ProjectTiming " + caption : caption;
    }

    @Override
    public int getDaysPerWeek() {
        return getDocument().intValue("DaysPerWeek");
    }

    /**
     * The stored timing between source and target, found once; a new one linking them, not
     * stored yet, if none is stored.
     */
    @Override
    public Document getDocument() {
        // A timing not stored yet becomes a new document here, so even getters such as getMinTime
        // create it. After that it is kept, and later calls find it.
        if (findDocument() == null) {
            document = new Document(datastore.getApplication(), "ProjectTiming");
            setLink("JobA", source);
            setLink("JobB", target);
        }
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.PROJECT_TIMING;
    }

    /**
     * The addresses of source and target ("PROCESS:4>MILESTONE:9"); without both the id of the
     * document.
     */
    @Override
    public String getId() {
        if (source == null || target == null) {
            return document == null ? null : document.getId();
        }
        return new EntityAddress(source).format() + ">" + new EntityAddress(target).format();
    }

    @Override
    public int getMaxTime() {
        return getDocument().intValue("MaxTime");
    }

    @Override
    public int getMinTime() {
        return getDocument().intValue("MinTime");
    }

    @Override
    public String getNote() {
        return getDocument().stringValue("Note");
    }

    /**
     * The project the timing's Project field links; without one the top project of the source's
     * project. A project that cannot be read is logged and counts as none.
     */
    @Override
    public Project getProject() {
        Document project = linkedDocument("Project");
        if (project != null) {
            return new ProjectDocument(project);
        }
        // Only a Process or Milestone source gives a project; any other source gives null.
        Project sourceProject = source instanceof Process ? ((Process) source).getProject()
                : source instanceof Milestone ? ((Milestone) source).getProject() : null;
        return sourceProject == null ? null : sourceProject.getTopProject();
    }

    /**
     * The order stored in the timing; without a stored timing EndStart, the target after the
     * source's end.
     */
    @Override
    public String getProjectOrder() {
        Document timing = findDocument();
        // Uses findDocument, not getDocument, so asking for the order never creates a document.
        return timing == null || timing.getValue("ProjectOrder").isNull() ? "EndStart" : timing.stringValue("ProjectOrder");
    }

    @Override
    public Linkable getSource() {
        return source;
    }

    @Override
    public Linkable getTarget() {
        return target;
    }

    @Override
    public int hashCode() {
        return getId() == null ? System.identityHashCode(this) : getId().hashCode();
    }

    @Override
    public boolean isEmpty() {
        return getSource() == null || getTarget() == null;
    }

    @Override
    public void reload() throws DatastoreException {
        // A new timing has no id and nothing stored to read.
        if (findDocument() != null && document.getId() != null) {
            document.reload();
        }
    }

    /**
     * Deletes the stored timing, keeping its values, so that saving it again stores it anew; one
     * never stored is only dropped.
     */
    @Override
    public void remove() throws DatastoreException {
        Document timing = findDocument();
        if (timing != null && timing.getId() != null) {
            // The field keeps the deleted document, so this instance goes on using it.
            timing.delete();
        }
    }

    @Override
    public void setDaysPerWeek(Integer daysPerWeek) {
        getDocument().setValue("DaysPerWeek", daysPerWeek == null ? new Value(Value.NUMBER) : new Value(daysPerWeek));
    }

    @Override
    public void setMaxTime(Integer maxTime) {
        getDocument().setValue("MaxTime", maxTime == null ? new Value(Value.NUMBER) : new Value(maxTime));
    }

    @Override
    public void setMinTime(Integer minTime) {
        getDocument().setValue("MinTime", minTime == null ? new Value(Value.NUMBER) : new Value(minTime));
    }

    @Override
    public void setNote(String note) {
        getDocument().setValue("Note", note);
    }

    /** Links the project the timing is kept with; null removes the link. */
    @Override
    public void setProject(Project project) {
        getDocument().setValue("Project", project == null ? new Value(Value.DOCUMENT_LINK)
                : new Value(((DocumentBasedEntity) project).getDocument().createDocumentLink()));
    }

    @Override
    public void setProjectOrder(String projectOrder) {
        getDocument().setValue("ProjectOrder", projectOrder);
    }

    /** The timing now starts at the source; a timing read before links it in JobA. */
    @Override
    public void setSource(Linkable source) {
        this.source = source;
        // With no document yet, the next lookup searches by the new pair instead.
        if (document != null) {
            setLink("JobA", source);
        }
    }

    /** The timing now leads to the target; a timing read before links it in JobB. */
    @Override
    public void setTarget(Linkable target) {
        this.target = target;
        if (document != null) {
            setLink("JobB", target);
        }
    }

    @Override
    public String toString() {
        return source + " -> " + target;
    }

    /**
     * The timing read before or the one stored between source and target, looked up once; null
     * while none is stored.
     */
    private Document findDocument() {
        // Reads every ProjectTiming and takes the first match. A miss is not remembered, so each
        // call scans again while none is stored.
        if (document == null && source != null && target != null) {
            List<DocumentLink> sources = links(source);
            List<DocumentLink> targets = links(target);
            for (Document timing : datastore.perform(Query.create(false, "ProjectTiming"))) {
                // A process matches through any of its jobs, since a timing links only one of
                // them.
                if (sources.contains(timing.documentLinkValue("JobA")) && targets.contains(timing.documentLinkValue("JobB"))) {
                    document = timing;
                    break;
                }
            }
        }
        return document;
    }

    /** Links the entity in the field: a process by its first job; null removes the link. */
    private void setLink(String field, Linkable entity) {
        List<DocumentLink> links = entity == null ? new ArrayList<>() : links(entity);
        // A process without jobs, or an entity that is neither a process nor document based,
        // leaves the field empty.
        document.setValue(field, links.isEmpty() ? new Value(Value.DOCUMENT_LINK) : new Value(links.get(0)));
    }

    /** The entity the timing's field links, a job as its process; null for an empty or broken link. */
    private static Linkable linkable(Document timing, String field) {
        try {
            Entity entity = DocumentEntityFactory.load(timing, field);
            // The linked entity must be a Job or a Linkable; anything else fails the cast.
            return entity instanceof Job ? ((Job) entity).getProcess() : (Linkable) entity;
        } catch (BrokenLinkException ex) {
            timing.getApplication().log(ex);
            return null;
        }
    }

    /** The links a timing may hold for the entity: the jobs of a process, else its own document. */
    private static List<DocumentLink> links(Linkable entity) {
        List<DocumentLink> links = new ArrayList<>();
        // Entities of other kinds give an empty list, which no timing matches.
        if (entity instanceof Process) {
            for (Job job : ((Process) entity).getJobs()) {
                links.add(job.getDocument().createDocumentLink());
            }
        } else if (entity instanceof DocumentBasedEntity) {
            links.add(((DocumentBasedEntity) entity).getDocument().createDocumentLink());
        }
        return links;
    }
}
