package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.ProjectTiming;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Document based timing between two processes or milestones: the stored ProjectTiming whose JobA
 * links the source (a job of a process) and whose JobB links the target.
 */
public class ProjectTimingDocument implements ProjectTiming {

    private final Linkable source;

    private final Linkable target;

    private final Datastore datastore;

    private Document document;

    public ProjectTimingDocument(Linkable source, Linkable target, Datastore datastore) {
        this.source = source;
        this.target = target;
        this.datastore = datastore;
    }

    /**
     * MinTime days later (or earlier); with 5 DaysPerWeek counted on weekdays only.
     */
    @Override
    public Date applyMinBufferTime(Date date, boolean forward) {
        Document timing = getDocument();
        if (date == null || timing == null) {
            return date;
        }
        int days = (int) timing.doubleValue("MinTime");
        boolean weekdaysOnly = timing.intValue("DaysPerWeek") == 5;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        while (days > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, forward ? 1 : -1);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            if (!weekdaysOnly || weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) {
                days--;
            }
        }
        return calendar.getTime();
    }

    @Override
    public PersonDayTime applyMinBufferTime(PersonDayTime time, boolean forward) {
        return time == null ? null : new PersonDayTime(applyMinBufferTime(time.getDay(), forward), time.getPersonTime());
    }

    /**
     * The stored timing between source and target, found once; null if none is stored.
     */
    public Document getDocument() {
        if (document == null) {
            List<DocumentLink> sources = links(source);
            List<DocumentLink> targets = links(target);
            for (Document timing : datastore.perform(Query.create(false, "ProjectTiming"))) {
                if (sources.contains(timing.documentLinkValue("JobA")) && targets.contains(timing.documentLinkValue("JobB"))) {
                    document = timing;
                    break;
                }
            }
        }
        return document;
    }

    /**
     * The order stored in the timing; without a stored timing EndStart, the target after the
     * source's end.
     */
    @Override
    public String getProjectOrder() {
        Document timing = getDocument();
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
    public boolean isEmpty() {
        return getSource() == null || getTarget() == null;
    }

    @Override
    public String toString() {
        return source + " -> " + target;
    }

    /** The links a timing may hold for the entity: the jobs of a process, else its own document. */
    private static List<DocumentLink> links(Linkable entity) {
        List<DocumentLink> links = new ArrayList<>();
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
