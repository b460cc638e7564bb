package de.norvovex.project.periodic;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.Transaction;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reads dated documents of projects (invoices by booking date) for periods. One loader serves a
 * transaction: documents loaded in bulk for many projects are answered from it afterwards; what was
 * not loaded is read when asked. Invoices of preliminary billing periods are left out.
 */
public class PeriodicProjectDataLoader {

  /**
   * Weak keys drop a loader once its transaction is no longer referenced. Access is synchronized
   * because WeakHashMap is not thread-safe.
   */
  private static final Map<Transaction, PeriodicProjectDataLoader> loaders = new WeakHashMap<>();

  private final Application application;
  /** The loaded documents of each type, by project. */
  private final Map<PluginType, Map<DocumentLink, List<Document>>> loaded = new java.util.EnumMap<>( PluginType.class );

  private PeriodicProjectDataLoader( Application application ) {
    this.application = application;
  }

  /** The loader of the transaction. */
  public static synchronized PeriodicProjectDataLoader getInstance( Transaction transaction, Application application ) {
    // The application of the first call for a transaction stays with its loader.
    return loaders.computeIfAbsent( transaction, key -> new PeriodicProjectDataLoader( application ) );
  }

  /** The project and, with deep, all its subprojects. */
  public static Collection<Document> getProjects( Document project, boolean deep ) {
    List<Document> projects = new ArrayList<>();
    projects.add( project );
    if ( deep ) {
      try {
        // A failure to read subprojects is logged, and the project alone is returned.
        projects.addAll( new Project( project ).getSubprojects( true, false ).getDocuments() );
      }
      catch ( Exception ex ) {
        project.getApplication().log( ex );
      }
    }
    return projects;
  }

  /** The documents of the type of the projects that fall into the period. */
  public CollectionDocument getDocuments( PluginType type, Collection<Document> projects, Range<PureDate> period ) {
    CollectionDocument result = new CollectionDocument( application );
    Map<DocumentLink, List<Document>> ofType = loaded.get( type );
    for ( Document project : projects ) {
      DocumentLink link = project.createDocumentLink();
      // Only projects passed to load() are answered from memory; the others are queried on every
      // call and not kept.
      List<Document> documents = ofType != null && ofType.containsKey( link ) ? ofType.get( link ) : read( type, link );
      for ( Document document : documents ) {
        // Documents without the date field never fall into a period.
        if ( document.dateTimeValue( type.dateField ) != null
            && period.contains( new PureDate( document.dateTimeValue( type.dateField ).getTime() ) ) ) {
          result.addDocument( document );
        }
      }
    }
    return result;
  }

  /** Reads the documents of the type of all the projects at once, for the periods asked next. */
  public void load( PluginType type, List<Document> projects, Collection<Range<PureDate>> periods ) {
    // The periods are not used here. All documents of each project are read and filtered in
    // getDocuments, and a repeated load replaces a project's list.
    Map<DocumentLink, List<Document>> ofType = loaded.computeIfAbsent( type, key -> new java.util.HashMap<>() );
    for ( Document project : projects ) {
      DocumentLink link = project.createDocumentLink();
      ofType.put( link, read( type, link ) );
    }
  }

  private List<Document> read( PluginType type, DocumentLink project ) {
    Query query = Query.create( false, type.documentType );
    query.add( Query.exp( "Project", "=", new Value( project ) ) );
    // Both preliminary billing periods are left out.
    query.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryInvoice" ) ) );
    query.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryMove" ) ) );
    return application.perform( query ).getDocuments();
  }
}
