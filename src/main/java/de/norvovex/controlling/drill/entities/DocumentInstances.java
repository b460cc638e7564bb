package de.norvovex.controlling.drill.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.controlling.drill.DrillDimension;
import com.infodesire.v20.controlling.drill.DrillEntity;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Documents as the values of a drill dimension, each offered as a drill entity.
 */
public abstract class DocumentInstances extends DrillValues {

  protected final Application application;
  /**
   * Keyed by link, so a document given twice, as link and as document, is kept once. The order of
   * the given values is kept.
   */
  private final Map<DocumentLink, Document> documents = new LinkedHashMap<>();

  /** The values are documents or links to them; links that cannot be loaded are logged and left out. */
  protected DocumentInstances( DrillDimension dimension, Application application, Collection values ) {
    super( dimension );
    this.application = application;
    for ( Object value : values ) {
      try {
        // A value that is neither a Document nor a DocumentLink throws ClassCastException here. It
        // is logged and skipped like a link that cannot be loaded.
        Document document = value instanceof Document ? (Document) value : application.getDocument( (DocumentLink) value );
        documents.put( document.createDocumentLink(), document );
      }
      catch ( Exception ex ) {
        application.log( ex );
      }
    }
  }

  /** All documents of the template. */
  protected static List<Document> all( Application application, String type ) {
    return application.perform( Query.create( false, type ) ).getDocuments();
  }

  public boolean contains( DocumentLink link ) {
    // A null link never matches, even if a document without a link were held.
    return link != null && documents.containsKey( link );
  }

  public Collection<Document> getDocuments() {
    return documents.values();
  }

  @Override
  public Collection getInstances() {
    // New Entity objects are built on every call.
    List<Entity> entities = new ArrayList<>();
    for ( Document document : documents.values() ) {
      entities.add( new Entity( document ) );
    }
    return entities;
  }

  /** One document as a value of the dimension, ordered by its name. */
  class Entity implements DrillEntity, Comparable<Entity> {

    private final Document document;

    Entity( Document document ) {
      this.document = document;
    }

    @Override
    public int compareTo( Entity other ) {
      // Entities are ordered by display name. Two documents with the same name compare as equal.
      return toString().compareTo( other.toString() );
    }

    @Override
    public DrillDimension getDimension() {
      return DocumentInstances.this.getDimension();
    }

    @Override
    public Document getDocument() {
      return document;
    }

    @Override
    public Object getValue() {
      return document.createDocumentLink();
    }

    @Override
    public String toString() {
      return document.getDisplayName();
    }
  }
}
