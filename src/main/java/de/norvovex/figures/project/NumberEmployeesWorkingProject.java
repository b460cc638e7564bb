package de.norvovex.figures.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.HashSet;
import java.util.Set;

/**
 * Employees working: the number of employees with time entries on the project's jobs in the window.
 */
public class NumberEmployeesWorkingProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.NUMBER_EMPLOYEES;
  public static final FigureSource SOURCE = ProjectileFigureSource.WORKING;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Distinct links only, so an employee with several entries in the window counts once.
    Set<DocumentLink> employees = new HashSet<DocumentLink>();
    for ( Document entry : timeEntries( ask ) ) {
      // Entries without an Employee link are skipped, since the set would otherwise hold a null
      // and count it as one more employee.
      if ( entry.documentLinkValue( "Employee" ) != null ) {
        employees.add( entry.documentLinkValue( "Employee" ) );
      }
    }
    // No time entries in the window give 0.
    return new Value( employees.size() );
  }

}
