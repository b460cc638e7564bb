package de.norvovex.project;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;

/**
 * A business object that belongs to a project and takes its access rights from it.
 */
public interface ProjectDependant {

  /** The project the object belongs to, null if it has none or it can't be read. */
  Project getProject();

  /** Gives the object the access groups of its project; true if its rights changed. */
  boolean createRights( boolean save ) throws DatastoreException, ApplicationException;

}
