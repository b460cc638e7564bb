package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * A job (task) of a project; it holds its project in the "Project" field.
 */
public class Job extends DirectProjectDependant {

  public Job( Document bobData ){
    super( bobData );
  }

  /** The project document of the job, null if the job has none. */
  public Document getProject( boolean accessControl ) throws DataNotFoundException, AccessException{
    return bobData.followLink( "Project", accessControl );
  }

}
