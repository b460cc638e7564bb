package de.norvovex.controlling.drill.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.controlling.drill.ProjectileDrillDimension;

import java.util.Collection;

/**
 * Projects as values of the drill-down.
 */
public class Projects extends DocumentInstances {

  /** All projects. */
  public Projects( Application application ) {
    // Loads every project document.
    this( application, all( application, "Project" ) );
  }

  /** The projects given as links or documents. */
  public Projects( Application application, Collection values ) {
    super( ProjectileDrillDimension.PROJECT, application, values );
  }

  @Override
  public boolean admits( Document project ) {
    // Admits by the project's own link, so only the projects held here pass.
    return contains( project.createDocumentLink() );
  }
}
