package de.norvovex.controlling.drill.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.controlling.drill.gui.DrillNode;

import de.norvovex.controlling.drill.ProjectileDrillDimension;

/**
 * Node of the drill-down's tree for the jobs.
 */
public class JobsNode extends DrillNode {

  public JobsNode( Application application, DrillNode parent ) {
    // Uses the same JOB constant as Jobs, so node and values refer to one dimension object.
    super( parent, ProjectileDrillDimension.JOB );
  }
}
