package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * A milestone of a project, which it holds in its Project field, and its checks.
 */
public class Milestone extends DirectProjectDependant {

  public Milestone( Document bobData ){
    super( bobData );
  }

  /** The milestone's project document, null without a project. */
  public Document getProjectDocument(){
    // No project gives null here rather than an error, so callers must allow for it.
    Project project = getProject();
    return project == null ? null : project.getBobData();
  }

}
