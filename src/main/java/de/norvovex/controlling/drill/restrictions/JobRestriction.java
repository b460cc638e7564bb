package de.norvovex.controlling.drill.restrictions;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.controlling.drill.DrillInstances;
import com.infodesire.v20.controlling.drill.EntityRestriction;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

import de.norvovex.controlling.drill.entities.DrillValues;
import de.norvovex.controlling.drill.entities.Jobs;
import de.norvovex.controlling.drill.entities.Projects;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows the jobs: to the chosen employees or jobs, to jobs of the projects a project restriction
 * lets through, and to what an earlier job restriction let through.
 */
public class JobRestriction implements EntityRestriction {

  private final Application application;
  private final DrillValues values;
  private final ProjectRestriction projects;
  private final JobRestriction previous;

  public JobRestriction( Application application, DrillInstances values ) {
    // The values must be DrillValues, or this cast throws ClassCastException.
    this( application, (DrillValues) values, null, null );
  }

  public JobRestriction( Application application, DrillInstances values, ProjectRestriction projects ) {
    this( application, (DrillValues) values, projects, null );
  }

  public JobRestriction( Application application, DrillInstances values, JobRestriction previous ) {
    this( application, (DrillValues) values, null, previous );
  }

  public JobRestriction( Application application, ProjectRestriction projects, JobRestriction previous ) {
    // Without values, only the project restriction and the earlier restriction narrow the jobs.
    this( application, null, projects, previous );
  }

  private JobRestriction( Application application, DrillValues values, ProjectRestriction projects,
      JobRestriction previous ) {
    this.application = application;
    this.values = values;
    this.projects = projects;
    this.previous = previous;
  }

  private List<Document> filter( List<Document> jobs ) throws DataNotFoundException {
    // The projects are resolved once per call, not once per job.
    Projects allowed = projects == null ? null : (Projects) projects.resolve();
    List<Document> result = new ArrayList<>();
    for ( Document job : jobs ) {
      // Each null part lets every job through. With all three null, nothing is removed.
      if ( ( values == null || values.admits( job ) )
          && ( allowed == null || allowed.contains( job.documentLinkValue( "Project" ) ) ) ) {
        result.add( job );
      }
    }
    // The earlier restriction filters what is left, so all restrictions in the chain must agree.
    return previous == null ? result : previous.filter( result );
  }

  /** The jobs let through. */
  @Override
  public DrillInstances resolve() throws DataNotFoundException {
    // Starts from the jobs of all loaded projects; jobs without a project never appear. The result
    // is copied into a list before filtering.
    return new Jobs( application, filter( new ArrayList<>( new Jobs( new Projects( application ) ).getDocuments() ) ) );
  }
}
