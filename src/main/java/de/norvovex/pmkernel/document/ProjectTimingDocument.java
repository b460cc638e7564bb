package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.model.Container;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The timing between two linkables, read from the first "ProjectTiming" document linking one of
 * the source's jobs (JobA) to one of the target's (JobB); without one the target waits for the
 * end of the source without a buffer.
 */
public class ProjectTimingDocument implements ProjectTiming {

    private final Linkable source;

    private final Linkable target;

    private final Document timing;

    public ProjectTimingDocument(Linkable source, Linkable target, Datastore datastore) {
        this.source = source;
        this.target = target;
        Document found = null;
        for (DocumentLink from : links(source)) {
            for (DocumentLink to : links(target)) {
                Query query = Query.create(false, "ProjectTiming");
                query.add(Query.exp("JobA", "=", new Value(from)));
                query.add(Query.exp("JobB", "=", new Value(to)));
                CollectionDocument timings = datastore.perform(query);
                if (found == null && timings.getDocumentCount() > 0) {
                    found = timings.getDocument(0);
                }
            }
        }
        timing = found;
    }

    /**
     * The buffer is the timing's MinBufferTime in days.
     */
    @Override
    public Date applyMinBufferTime(Date date, boolean forward) {
        if (date == null || timing == null || timing.getValue("MinBufferTime").isNull()) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, (forward ? 1 : -1) * timing.intValue("MinBufferTime"));
        return calendar.getTime();
    }

    @Override
    public String getProjectOrder() {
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

    /**
     * The documents standing for the linkable: the jobs of a process, else its own document.
     */
    private static List<DocumentLink> links(Linkable linkable) {
        List<DocumentLink> links = new ArrayList<>();
        if (linkable instanceof Container) {
            for (Job job : ((Container) linkable).getJobs()) {
                links.add(job.getDocument().createDocumentLink());
            }
        } else if (linkable instanceof DocumentBasedEntity) {
            links.add(((DocumentBasedEntity) linkable).getDocument().createDocumentLink());
        }
        return links;
    }
}
