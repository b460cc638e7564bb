package de.norvovex.project;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * A requirement list: the tickets it gathers.
 */
public class RequirementList extends BusinessObjectImpl {

  public RequirementList( Document bobData ) {
    super( bobData );
  }

  /**
   * The tickets of the list's "Tickets"; a link that does not resolve is left out.
   */
  public CollectionDocument getTickets() {
    // A new wrapper around the list's Tickets value is built on every call.
    return new CollectionDocument( application, "Tickets", bobData.collectionValue( "Tickets" ) );
  }
}
