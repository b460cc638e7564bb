package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Budget;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Customer;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.pmkernel.model.ProjectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Document based project.
 */
public class ProjectDocument extends ProjectModel implements DocumentBasedEntity {

    private final Document document;
    private EntityList<Job> jobs;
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

    @Override
    public String getActive() {
        return document.stringValue("Active");
    }

    /**
     * No budget entity is built from the project's documents yet, so the list is empty.
     */
    @Override
    public EntityList<Budget> getBudgets() {
        return new EntityListImpl<Budget>();
    }

    /**
     * A customer that cannot be read is logged and counts as none.
     */
    @Override
    public Customer getCustomer() {
        try {
            Document customer = document.followLink("Customer");
            return customer == null ? null : new CustomerDocument(customer);
        } catch(DatastoreException | AccessException ex) {
            document.getApplication().log(ex);
            return null;
        }
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.PROJECT;
    }

    /**
     * Read once, so the planning works on the same job instances throughout.
     */
    @Override
    public EntityList<Job> getJobs() {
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
            Entity cached = cache == null ? null : cache.get(new EntityAddress(EntityType.JOB, job.getId()));
            if (cached == null) {
                cached = new JobDocument(job);
                if (cache != null) {
                    cache.put(cached);
                }
            }
            jobs.add((Job) cached);
        }
        return jobs;
    }

    /**
     * No milestone entity is built from the Milestone documents yet, so the list is empty and the
     * planning places jobs only.
     */
    @Override
    public EntityList<Milestone> getMilestones() {
        return new EntityListImpl<Milestone>();
    }

    /**
     * A parent that cannot be read is logged and counts as none.
     */
    @Override
    public Project getParentProject() {
        try {
            Document parent = document.followLink("ParentProject");
            return parent == null ? null : new ProjectDocument(parent);
        } catch(DatastoreException | AccessException ex) {
            document.getApplication().log(ex);
            return null;
        }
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
        try {
            Document top = document.followLink("TopProject");
            if (top != null) {
                return new ProjectDocument(top);
            }
        } catch(DatastoreException | AccessException ex) {
            document.getApplication().log(ex);
        }
        Project parent = getParentProject();
        return parent == null ? this : parent.getTopProject();
    }

    @Override
    public int hashCode() {
        return document.getId() == null ? System.identityHashCode(this) : document.getId().hashCode();
    }

    @Override
    public void save() throws DatastoreException {
        document.save(true, false);
    }

    @Override
    public void setTopProject(Project topProject) {
        document.setValue("TopProject", new Value(((DocumentBasedEntity) topProject).getDocument().createDocumentLink()));
    }
}
