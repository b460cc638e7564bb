package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that a job's Number, and the ProcessNumber of its process, are not used by another job
 * or process of the same project. A number in use twice is marked as a warning in the job's
 * validity; the job can still be saved.
 */
public class JobNumberChecker {

    private final Application application;
    private final boolean readAllJobs;
    /**
     * Read at the first check when readAllJobs and kept for the checker's life; jobs stored after
     * that are not seen by this checker.
     */
    private List<Document> allJobs;

    private JobNumberChecker( Application application, boolean readAllJobs ) {
        this.application = application;
        this.readAllJobs = readAllJobs;
    }

    /**
     * A checker for the application's jobs. With readAllJobs, as when many jobs are checked at
     * once, the jobs are read once and the checks run on them; otherwise each check asks the
     * datastore.
     */
    public static JobNumberChecker getInstance( Application application, boolean readAllJobs ) {
        // A new checker each call, so jobs read by one checker are never shared with another.
        return new JobNumberChecker( application, readAllJobs );
    }

    /** Warns on the job's Number when another job of the project carries it. */
    public void checkJobNumber( Document job ) {
        // The first match is enough: one warning per field, however many jobs share the number.
        for( Document other : otherJobsOfProject( job ) ) {
            if( other.getValue( "Number" ).equals( job.getValue( "Number" ) ) ) {
                warn( job, "Number", "The job number is used by another job of the project" );
                return;
            }
        }
    }

    /** Warns on the job's ProcessNumber when a job of another process of the project carries it. */
    public void checkProcessNumber( Document job ) {
        for( Document other : otherJobsOfProject( job ) ) {
            // Jobs of the same process share its number, so only a job of a different Process
            // counts.
            if( other.getValue( "ProcessNumber" ).equals( job.getValue( "ProcessNumber" ) )
                && !other.getValue( "Process" ).equals( job.getValue( "Process" ) ) ) {
                warn( job, "ProcessNumber", "The process number is used by another process of the project" );
                return;
            }
        }
    }

    private List<Document> otherJobsOfProject( Document job ) {
        List<Document> jobs = new ArrayList<>();
        // A job without project has nothing to clash with and gets no warning.
        if( job.getValue( "Project" ).isNull() ) {
            return jobs;
        }
        Iterable<Document> candidates;
        if( readAllJobs ) {
            if( allJobs == null ) {
                // All jobs of every project, filtered below; one query serves a whole batch
                // instead of one query per job.
                allJobs = application.performQuery( Query.create( false, "Job" ) ).getDocuments();
            }
            candidates = allJobs;
        } else {
            Query query = Query.create( false, "Job" );
            query.add( "Project", "=", job.getValue( "Project" ) );
            candidates = application.performQuery( query );
        }
        for( Document other : candidates ) {
            // Both paths end here: same project, and the job itself is left out by its id.
            if( other.getValue( "Project" ).equals( job.getValue( "Project" ) ) && !other.getId().equals( job.getId() ) ) {
                jobs.add( other );
            }
        }
        return jobs;
    }

    private void warn( Document job, String field, String message ) {
        // The validity is created on the first warning; later warnings add to it.
        if( job.getValidity() == null ) {
            job.setValidity( new DocumentValidity( job ) );
        }
        job.getValidity().invalidateField( field, DocumentValidity.WARNING, application.getCaption( "Validity", message ) );
    }
}
