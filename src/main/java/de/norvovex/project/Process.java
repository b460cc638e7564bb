package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * A process (group of jobs) of a project, which it holds in its Project field.
 */
public class Process extends DirectProjectDependant {

  public Process( Document bobData ){
    // The project link is read from this document's own Project field.
    super( bobData );
  }

}
