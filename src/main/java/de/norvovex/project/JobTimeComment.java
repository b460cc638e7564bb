package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * A comment on the times of a job; it belongs to the project of its job.
 */
public class JobTimeComment extends LinkProjectDependant{

  public JobTimeComment( Document bobData ){
    // Job names the link through which the comment reaches its project.
    super( bobData, "Job" );
  }

}
