package de.norvovex.project;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

/**
 * A line of a header document; it adopts the header's access rights.
 */
public interface HeaderDependant extends ProjectDependant {

  /** The header of the line, null if it has none. */
  Header getHeader();

  /**
   * The line's own document, whose rights are set.
   */
  Document getDocument();

  /**
   * Gives the line its header's relatives and friends, saving it when asked.
   */
  void adoptHeaderRights( boolean save ) throws DatastoreException, ApplicationException;

}
