package de.norvovex.controlling.drill.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.controlling.drill.ProjectileDrillDimension;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Employees as values of the drill-down; they let through the jobs they work on.
 */
public class Employees extends DocumentInstances {

  /** All employees. */
  public Employees( Application application ) {
    this( application, all( application, "Employee" ) );
  }

  /** The employees given as links or documents. */
  public Employees( Application application, Collection values ) {
    super( ProjectileDrillDimension.EMPLOYEE, application, values );
  }

  /** The employees working on jobs of the projects. */
  public Employees( Projects projects ) {
    // Resolves all jobs of the projects first. Only employees assigned to those jobs are taken,
    // each once.
    this( projects.application, employeesOf( new Jobs( projects ) ) );
  }

  private static Set<DocumentLink> employeesOf( Jobs jobs ) {
    Set<DocumentLink> employees = new LinkedHashSet<>();
    for ( Document job : jobs.getDocuments() ) {
      // Jobs without an employee add nothing.
      if ( job.documentLinkValue( "Employee" ) != null ) {
        employees.add( job.documentLinkValue( "Employee" ) );
      }
    }
    return employees;
  }

  @Override
  public boolean admits( Document job ) {
    // A job without an employee is never admitted.
    return contains( job.documentLinkValue( "Employee" ) );
  }
}
