package de.norvovex.controlling.drill.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.controlling.drill.ProjectileDrillDimension;
import de.norvovex.controlling.drill.restrictions.ProjectRestriction;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Customers as values of the drill-down; they let through the projects ordered by them.
 */
public class Customers extends DocumentInstances {

  /** All customers. */
  public Customers( Application application ) {
    this( application, all( application, "Customer" ) );
  }

  /** The customers given as links or documents. */
  public Customers( Application application, Collection values ) {
    super( ProjectileDrillDimension.CUSTOMER, application, values );
  }

  /** The customers of the projects the restriction lets through. */
  public Customers( Application application, ProjectRestriction restriction ) throws DataNotFoundException {
    // A ProjectRestriction always resolves to Projects, so this cast holds. Only customers of
    // projects let through are taken.
    this( application, customersOf( ( (Projects) restriction.resolve() ).getDocuments() ) );
  }

  private static Set<DocumentLink> customersOf( Collection<Document> projects ) {
    // A LinkedHashSet keeps a customer shared by several projects once, in the order it was first
    // found. Projects without a customer add nothing.
    Set<DocumentLink> customers = new LinkedHashSet<>();
    for ( Document project : projects ) {
      if ( project.documentLinkValue( "Customer" ) != null ) {
        customers.add( project.documentLinkValue( "Customer" ) );
      }
    }
    return customers;
  }

  @Override
  public boolean admits( Document project ) {
    // A project without a customer is never admitted, because contains is false for null.
    return contains( project.documentLinkValue( "Customer" ) );
  }
}
