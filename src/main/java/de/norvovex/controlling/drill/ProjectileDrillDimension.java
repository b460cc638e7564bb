package de.norvovex.controlling.drill;

import com.infodesire.v20.controlling.drill.DrillDimension;

/**
 * The dimensions the controlling drill-down splits project figures by.
 */
public final class ProjectileDrillDimension implements DrillDimension {

  public static final ProjectileDrillDimension CUSTOMER = new ProjectileDrillDimension( "Customer" );
  public static final ProjectileDrillDimension EMPLOYEE = new ProjectileDrillDimension( "Employee" );
  public static final ProjectileDrillDimension JOB = new ProjectileDrillDimension( "Job" );
  public static final ProjectileDrillDimension PROJECT = new ProjectileDrillDimension( "Project" );
  public static final ProjectileDrillDimension PROJECT_STATE = new ProjectileDrillDimension( "ProjectState" );

  private final String name;

  /**
   * The constructor is private, so these five constants are the only instances, and equality by
   * identity is enough.
   */
  private ProjectileDrillDimension( String name ) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
