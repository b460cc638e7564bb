package de.norvovex.controlling.drill.restrictions;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.controlling.drill.DrillInstances;
import com.infodesire.v20.controlling.drill.EntityRestriction;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.controlling.drill.entities.DrillValues;
import de.norvovex.controlling.drill.entities.Jobs;
import de.norvovex.controlling.drill.entities.Projects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Narrows the projects: to the chosen customers, projects or states, to the projects of restricted
 * jobs, and to what an earlier project restriction let through.
 */
public class ProjectRestriction implements EntityRestriction {

  private final Application application;
  private final DrillValues values;
  private final JobRestriction jobs;
  private final ProjectRestriction previous;

  public ProjectRestriction( Application application, DrillInstances values ) {
    this( application, values, null );
  }

  public ProjectRestriction( Application application, DrillInstances values, ProjectRestriction previous ) {
    this.application = application;
    // The values must be DrillValues, or this cast throws ClassCastException.
    this.values = (DrillValues) values;
    this.jobs = null;
    this.previous = previous;
  }

  /** The projects of the jobs the job restriction lets through. */
  public ProjectRestriction( Application application, JobRestriction jobs ) {
    // A restriction built from jobs has no values and no earlier restriction.
    this.application = application;
    this.values = null;
    this.jobs = jobs;
    this.previous = null;
  }

  boolean admits( Document project, Set<DocumentLink> projectsOfJobs ) throws DataNotFoundException {
    // All three conditions must hold, and a null part lets every project through.
    return ( values == null || values.admits( project ) )
        && ( projectsOfJobs == null || projectsOfJobs.contains( project.createDocumentLink() ) )
        && ( previous == null || previous.admits( project, previous.projectsOfJobs() ) );
  }

  private Set<DocumentLink> projectsOfJobs() throws DataNotFoundException {
    if ( jobs == null ) {
      // Null means no job condition. An empty set instead admits no project.
      return null;
    }
    Set<DocumentLink> projects = new HashSet<>();
    for ( Document job : ( (Jobs) jobs.resolve() ).getDocuments() ) {
      projects.add( job.documentLinkValue( "Project" ) );
    }
    return projects;
  }

  /** The projects let through. */
  @Override
  public DrillInstances resolve() throws DataNotFoundException {
    // Resolved once, before going through the projects.
    Set<DocumentLink> projectsOfJobs = projectsOfJobs();
    List<Document> projects = new ArrayList<>();
    // Starts from every loaded project.
    for ( Document project : new Projects( application ).getDocuments() ) {
      if ( admits( project, projectsOfJobs ) ) {
        projects.add( project );
      }
    }
    return new Projects( application, projects );
  }
}
