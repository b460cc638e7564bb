package de.norvovex.controlling.drill.entities;

import com.infodesire.v20.controlling.drill.DrillDimension;
import com.infodesire.v20.controlling.drill.DrillInstances;
import com.infodesire.v20.document.Document;

/**
 * Values chosen in one drill dimension; a restriction asks them which projects or jobs they let
 * through.
 */
public abstract class DrillValues implements DrillInstances {

  private final DrillDimension dimension;

  /**
   * Restrictions cast the DrillInstances they receive to DrillValues, so only subclasses of this
   * class can be used with them.
   */
  protected DrillValues( DrillDimension dimension ) {
    this.dimension = dimension;
  }

  /** Whether the project (customers, projects, states) or job (employees, jobs) matches a value. */
  public abstract boolean admits( Document document );

  @Override
  public DrillDimension getDimension() {
    return dimension;
  }
}
