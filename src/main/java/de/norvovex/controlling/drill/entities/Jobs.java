package de.norvovex.controlling.drill.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.controlling.drill.ProjectileDrillDimension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Jobs as values of the drill-down.
 */
public class Jobs extends DocumentInstances {

  /** The jobs given as links or documents. */
  public Jobs( Application application, Collection values ) {
    super( ProjectileDrillDimension.JOB, application, values );
  }

  /** The jobs of the projects. */
  public Jobs( Projects projects ) {
    this( projects.application, jobsOf( projects ) );
  }

  private static List<Document> jobsOf( Projects projects ) {
    List<Document> jobs = new ArrayList<>();
    // Loads every job and keeps those whose Project link is among these projects. A job without a
    // project is never kept.
    for ( Document job : all( projects.application, "Job" ) ) {
      if ( projects.contains( job.documentLinkValue( "Project" ) ) ) {
        jobs.add( job );
      }
    }
    return jobs;
  }

  @Override
  public boolean admits( Document job ) {
    // Admits by the job's own link, so only the jobs held here pass.
    return contains( job.createDocumentLink() );
  }
}
