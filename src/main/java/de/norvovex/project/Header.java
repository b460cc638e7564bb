package de.norvovex.project;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * A header document (invoice, offer, credit note) whose lines take their rights from it.
 */
public interface Header {

  /**
   * The header document itself. HeaderUtils treats null as having no header.
   */
  Document getBobData();

  /** The header's lines, in their order. */
  CollectionDocument getLines();

}
