package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.util.NavigatorMenuPlugin;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.ActionListenerHelper;

import de.norvovex.modules.productManagement.ProductManagementConstants;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.awt.event.ActionEvent;

/**
 * Frontend listener for module heads.
 */
public class FrontendListener_ModuleHead
  implements ExtendedActionListener, ProductManagementConstants {

  /**
   * Dispatches action commands to the public methods of this class that take an event and a view,
   * such as showOpenTasksRecursive or duplicateModule.
   */
  private ActionListenerHelper actionHelper = new ActionListenerHelper(
    this
  );

  /**
   * Process event.
   * @param event Event
   */
  @Override
  public void actionPerformed( ActionEvent event )
    throws Exception {
    actionHelper.handle( event );
  }

  /**
   * Show my open tasks of this module and its sub modules.
   * @param e Event
   */
  public void showMyOpenTasksRecursive( ActionEvent e, View view ) {
    // Reports need the module's stored sub module links, so an unsaved module is refused with an
    // error and nothing is shown.
    if ( checkSaved( view ) ) {
      Document module = view.getDocument();
      Application application = module.getApplication();
      try {
        // A new, unsaved collection document receives the entries; a BsmException from building or
        // showing it is reported to the user instead of being thrown.
        Document collection = application.createDocument( "Collection" );
        fillMyOpenTasksRecursive( collection, module );
        application.showDocument( collection );
      } catch ( BsmException ex ) {
        application.show( ex );
      }
    }
  }

  /**
   * Show my open designs of this module and its sub modules.
   * @param e Event
   */
  public void showMyOpenDesignsRecursive( ActionEvent e, View view ) {
    if ( checkSaved( view ) ) {
      Document module = view.getDocument();
      Application application = module.getApplication();
      try {
        Document collection = application.createDocument( "Collection" );
        fillMyOpenDesignsRecursive( collection, module );
        application.showDocument( collection );
      } catch ( BsmException ex ) {
        application.show( ex );
      }
    }
  }

  /**
   * Show open tasks of this module and its sub modules.
   * @param e Event
   */
  public void showOpenTasksRecursive( ActionEvent e, View view ) {
    if ( checkSaved( view ) ) {
      Document module = view.getDocument();
      Application application = module.getApplication();
      try {
        Document collection = application.createDocument( "Collection" );
        fillOpenTasksRecursive( collection, module );
        application.showDocument( collection );
      } catch ( BsmException ex ) {
        application.show( ex );
      }
    }
  }

  /**
   * Show open designs of this module and its sub modules.
   * @param e Event
   */
  public void showOpenDesignsRecursive( ActionEvent e, View view ) {
    if ( checkSaved( view ) ) {
      Document module = view.getDocument();
      Application application = module.getApplication();
      try {
        Document collection = application.createDocument( "Collection" );
        fillOpenDesignsRecursive( collection, module );
        application.showDocument( collection );
      } catch ( BsmException ex ) {
        application.show( ex );
      }
    }
  }

  /**
   * Show my open tests of this module and its sub modules.
   * @param e Event
   */
  public void showMyOpenTestsRecursive( ActionEvent e, View view ) {
    if ( checkSaved( view ) ) {
      Document module = view.getDocument();
      Application application = module.getApplication();
      try {
        Document collection = application.createDocument( "Collection" );
        fillMyOpenTestsRecursive( collection, module );
        application.showDocument( collection );
      } catch ( BsmException ex ) {
        application.show( ex );
      }
    }
  }

  /**
   * Show open tests of this module and its sub modules.
   * @param e Event
   */
  public void showOpenTestsRecursive( ActionEvent e, View view ) {
    if ( checkSaved( view ) ) {
      Document module = view.getDocument();
      Application application = module.getApplication();
      try {
        Document collection = application.createDocument( "Collection" );
        fillOpenTestsRecursive( collection, module );
        application.showDocument( collection );
      } catch ( BsmException ex ) {
        application.show( ex );
      }
    }
  }

  /**
   * Show this module and all its sub modules in a collection.
   */
  public void report( ActionEvent e, View view ) {
    if ( checkSaved( view ) ) {
      Document module = view.getDocument();
      Application application = module.getApplication();
      try {
        Document collection = application.createDocument( "Collection" );
        fillCollection( collection, module );
        application.showDocument( collection );
      } catch ( BsmException ex ) {
        application.show( ex );
      }
    }
  }

  /**
   * Navigate to the jobs of the module's projects.
   * @param e Event
   */
  public void navigateJobs( ActionEvent e, View view ) {
    Document module = view.getDocument();
    Application application = module.getApplication();
    ValueList projects = module.collectionValue( "Projects" );
    // With no projects stored in the module, the query named by the "Query" property of the
    // "Projects" field supplies them; a null query result leaves the view unchanged.
    if ( projects.size() == 0 ) {
      String queryName = module.getProperty( "Projects", "Query" )
        .stringValue();
      CollectionDocument document = application.getQueryManager()
        .getQueryResult( application, queryName, true, module );
      if ( document != null ) {
        navigate( view, document.getCollection() );
      }
    } else {
      navigate( view, projects );
    }
  }

  /**
   * Duplicate the module of the view.
   * @param e Event
   */
  public void duplicateModule( ActionEvent e, View view ) {
    Document module = view.getDocument();
    Application application = module.getApplication();
    // A null target marks the top of the copy, so the copy keeps its parent unchanged and is shown
    // when the copy is done.
    duplicateModule( application, module, null );
  }

  /**
   * Check if document is saved, show an error otherwise.
   * @param view View
   * @return true or false
   */
  private boolean checkSaved( View view ) {
    Document module = view.getDocument();
    if ( module.getChangeState().notPersistent() ) {
      view.showError( "Error", "Please save the document first" );
      return false;
    } else {
      return true;
    }
  }

  /**
   * Duplicate module.
   * @param application Application
   * @param module Document to duplicate
   * @param whereToAdd Where to add
   */
  private void duplicateModule( Application application, Document module,
    Document whereToAdd ) {

    // Copies every field but the identity, the tree links, versions and tickets. The copy gets its
    // own id, its sub modules are copied below, and its module versions are copied as new
    // documents.
    Document copy = new Document( module, false, false );
    for ( int f = 0; f < module.size(); f++ ) {
      DocumentField df = module.getField( f );
      String name = df.getName();
      if ( !name.equals( "Id" ) &&
        !name.equals( "Parent" ) &&
        !name.equals( "SubModules" ) &&
        !name.equals( "Versions" ) &&
        !name.equals( "Tickets" ) &&
        !name.equals( "ModuleVersions" ) ) {

        copy.setValue( f, module.getValue( f ) );
      }
    }
    if ( whereToAdd != null ) {
      // Sub module copies are hung under the copy of their parent, not under the parent they were
      // copied from.
      copy.setValue( "Parent", whereToAdd.createDocumentLink() );
    }

    try {
      ValueList newModuleVersions = new ValueList();
      if ( module.hasValue( "ModuleVersions" ) &&
        !module.getValue( "ModuleVersions" ).isNull() ) {

        ValueList moduleVersions = module.collectionValue( "ModuleVersions" );
        for ( int mV = 0; mV < moduleVersions.size(); mV++ ) {

          Document moduleVersion = application.load(
            moduleVersions.get( mV ).documentLinkValue()
          );
          // Each module version becomes a new "ModuleVersion2" document, copying every field but
          // "Id" and "ModuleHead", and is saved before the copy links to it.
          Document newModuleVersion = application.create(
            "Default",
            "ModuleVersion2"
          );
          for ( int i = 0; i < moduleVersion.size(); i++ ) {
            DocumentField field = moduleVersion.getField( i );
            String name = field.getName();
            if ( !name.equals( "Id" ) && !name.equals( "ModuleHead" ) ) {
              newModuleVersion.setValue( i, moduleVersion.getValue( i ) );
            }
          }
          newModuleVersions.add( newModuleVersion.createDocumentLink() );
          newModuleVersion.save( true, false );
        }
      }
      // The list of new versions is set only when it has entries, so a module without versions
      // keeps the value given when the copy was built.
      if ( !newModuleVersions.equals( new ValueList() ) ) {
        copy.setValue( "ModuleVersions", newModuleVersions );
      }
      // The copy must have an id and be saved before the recursion, because each sub module copy
      // stores a link to it as its parent.
      copy.autoNumber( "Id" );
      copy.save( true, false );
      ValueList subModules = module.collectionValue( "SubModules" );
      for ( int s = 0; s < subModules.size(); s++ ) {
        Value sm = subModules.get( s );
        DocumentLink sml = sm.documentLinkValue();
        // Access control on the sub module link stays on, so sub modules the user may not see
        // are skipped and not copied.
        sml.setAccessControl( true );
        try {
          Document subModDoc = application.getDocument( sml );
          if ( subModDoc != null ) {
            duplicateModule( application, subModDoc, copy );
          }
        } catch ( Exception ex ) {
          application.log( ex );
        }
      }
    } catch ( Exception ex ) {
      application.log( ex );
    }

    // Only the top of the copy is reloaded and shown; the copies below it are not opened.
    if ( whereToAdd == null ) {
      try {
        copy.reload();
        application.show( copy );
      } catch ( Exception ex ) {
        application.log( ex );
      }
    }
  }

  /**
   * Add the module and all its sub modules to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws AccessException
   * @throws DatastoreException
   */
  private void fillCollection(
    Document collection,
    Document module
  )
    throws DatastoreException, AccessException {

    // Module entries are added with type 3 and ticket entries with type 2.
    collection
      .collectionValue( "Entries" )
      .add( new Value( new DocumentLink( module ) ), (byte) 3 );

    // Walks the sub module tree depth first, with the parent before its children. Nothing guards
    // against cycles, so a module that is its own descendant recurses without end.
    ValueList subModules = module.collectionValue( "SubModules" );
    for ( int i = 0; i < subModules.size(); i++ ) {
      fillCollection(
        collection,
        module.getApplication().getDocument(
          subModules.get( i ).documentLinkValue()
        )
      );
    }
  }

  /**
   * Add the open tasks of the module to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillOpenTasks( Document collection, Document module )
    throws DatastoreException, AccessException {

    Application application = module.getApplication();
    ValueList tasks = module.collectionValue( "Tickets" );
    for ( int i = 0; i < tasks.size(); i++ ) {
      DocumentLink taskLink = tasks.get( i ).documentLinkValue();
      // A ticket that cannot be read is passed to the application's handler and skipped, so one
      // bad ticket does not end the report.
      try {
        Document task = application.getDocument( taskLink );
        // Tickets in status "01", "02" or "16" count as open tasks.
        if (
          task.stringValue( "Status" ).equals( "02" ) ||
          task.stringValue( "Status" ).equals( "01" ) ||
          task.stringValue( "Status" ).equals( "16" ) ) {

          collection
            .collectionValue( "Entries" )
            .add( new Value( new DocumentLink( task ) ), (byte) 2 );
        }
      } catch ( AccessException ex ) {
        application.handleException( ex );
      } catch ( DatastoreException ex ) {
        application.handleException( ex );
      }
    }
  }

  /**
   * Add the open designs of the module to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillOpenDesigns( Document collection, Document module )
    throws DatastoreException, AccessException {

    Application application = module.getApplication();
    ValueList tasks = module.collectionValue( "Tickets" );
    for ( int i = 0; i < tasks.size(); i++ ) {
      DocumentLink taskLink = tasks.get( i ).documentLinkValue();
      try {
        Document task = application.getDocument( taskLink );
        // Only tickets in status "15" count as open designs.
        if ( task.stringValue( "Status" ).equals( "15" ) ) {
          collection
            .collectionValue( "Entries" )
            .add( new Value( new DocumentLink( task ) ), (byte) 2 );

        }
      } catch ( AccessException ex ) {
        application.handleException( ex );
      } catch ( DatastoreException ex ) {
        application.handleException( ex );
      }
    }
  }

  /**
   * Add the open tasks of the module and its sub modules to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillOpenTasksRecursive(
    Document collection,
    Document module
  )
    throws DatastoreException, AccessException {

    // An access or datastore error while loading a sub module ends the whole walk, because it is
    // not caught per entry here.
    fillOpenTasks( collection, module );
    ValueList subModules = module.collectionValue( "SubModules" );
    for ( int i = 0; i < subModules.size(); i++ ) {
      fillOpenTasksRecursive(
        collection,
        module.getApplication().getDocument(
          subModules.get( i ).documentLinkValue()
        )
      );
    }
  }

  /**
   * Add the open designs of the module and its sub modules to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillOpenDesignsRecursive(
    Document collection,
    Document module
  )
    throws DatastoreException, AccessException {

    fillOpenDesigns( collection, module );
    ValueList subModules = module.collectionValue( "SubModules" );
    for ( int i = 0; i < subModules.size(); i++ ) {
      fillOpenDesignsRecursive(
        collection,
        module.getApplication().getDocument(
          subModules.get( i ).documentLinkValue()
        )
      );
    }
  }

  /**
   * Add the current user's open tasks of the module to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillMyOpenTasks( Document collection, Document module )
    throws DatastoreException, AccessException {

    // The current user is wrapped as a link value so it can be compared with ticket fields by
    // equality.
    Value employee = new Value(
      new
      DocumentLink(
        ((Projectile)module.getApplication().getData( "Projectile" ) )
        .getUser()
      )
    );

    Application application = module.getApplication();
    ValueList tasks = module.collectionValue( "Tickets" );
    for ( int i = 0; i < tasks.size(); i++ ) {
      DocumentLink taskLink = tasks.get( i ).documentLinkValue();
      try {
        Document task = application.getDocument( taskLink );
        // The && binds tighter than the ||, so the "Developer" check applies only to status "02".
        // Every match must also list the user in "Developers".
        if ( ( task.stringValue( "Status" ).equals( "01" ) ||
          task.stringValue( "Status" ).equals( "16" ) ||
          task.stringValue( "Status" ).equals( "02" ) &&
          task.getValue( "Developer" ).equals( employee ) ) &&
          task.collectionValue( "Developers" ).contains( employee ) ) {

          collection
            .collectionValue( "Entries" )
            .add( new Value( new DocumentLink( task ) ), (byte) 2 );
        }
      } catch ( AccessException ex ) {
        application.handleException( ex );
      } catch ( DatastoreException ex ) {
        application.handleException( ex );
      }
    }
  }

  /**
   * Add the current user's open designs of the module to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillMyOpenDesigns( Document collection, Document module )
    throws DatastoreException, AccessException {

    Value employee = new Value(
      new
      DocumentLink(
        ((Projectile)module.getApplication().getData( "Projectile" ) )
        .getUser()
      )
    );

    Application application = module.getApplication();
    ValueList tasks = module.collectionValue( "Tickets" );
    for ( int i = 0; i < tasks.size(); i++ ) {
      DocumentLink taskLink = tasks.get( i ).documentLinkValue();
      try {
        Document task = application.getDocument( taskLink );
        // A design is the user's when the user is listed in "Designers"; no single designer field
        // is checked.
        if ( task.stringValue( "Status" ).equals( "15" ) &&
          task.collectionValue( "Designers" ).contains( employee ) ) {

          collection
            .collectionValue( "Entries" )
            .add( new Value( new DocumentLink( task ) ), (byte) 2 );
        }
      } catch ( AccessException ex ) {
        application.handleException( ex );
      } catch ( DatastoreException ex ) {
        application.handleException( ex );
      }
    }
  }

  /**
   * Add the current user's open tasks of the module and its sub modules
   * to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillMyOpenTasksRecursive(
    Document collection,
    Document module
  )
    throws DatastoreException, AccessException {

    fillMyOpenTasks( collection, module );
    ValueList subModules = module.collectionValue( "SubModules" );
    for ( int i = 0; i < subModules.size(); i++ ) {
      fillMyOpenTasksRecursive(
        collection,
        module.getApplication().getDocument(
          subModules.get( i ).documentLinkValue()
        )
      );
    }
  }

  /**
   * Add the current user's open designs of the module and its sub modules
   * to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillMyOpenDesignsRecursive(
    Document collection,
    Document module
  )
    throws DatastoreException, AccessException {

    fillMyOpenDesigns( collection, module );
    ValueList subModules = module.collectionValue( "SubModules" );
    for ( int i = 0; i < subModules.size(); i++ ) {
      fillMyOpenDesignsRecursive(
        collection,
        module.getApplication().getDocument(
          subModules.get( i ).documentLinkValue()
        )
      );
    }
  }

  /**
   * Add the open tests of the module to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillOpenTests( Document collection, Document module )
    throws DatastoreException, AccessException {

    Application application = module.getApplication();
    ValueList tasks = module.collectionValue( "Tickets" );
    for ( int i = 0; i < tasks.size(); i++ ) {
      DocumentLink taskLink = tasks.get( i ).documentLinkValue();
      try {
        Document task = application.getDocument( taskLink );
        // Tickets in status "03" or "04" count as open tests.
        if ( task.stringValue( "Status" ).equals( "04" ) ||
          task.stringValue( "Status" ).equals( "03" ) ) {

          collection
            .collectionValue( "Entries" )
            .add( new Value( new DocumentLink( task ) ), (byte) 2 );
        }
      } catch ( AccessException ex ) {
        application.handleException( ex );
      } catch ( DatastoreException ex ) {
        application.handleException( ex );
      }
    }
  }

  /**
   * Add the open tests of the module and its sub modules to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillOpenTestsRecursive(
    Document collection,
    Document module
  )
    throws DatastoreException, AccessException {

    fillOpenTests( collection, module );
    ValueList subModules = module.collectionValue( "SubModules" );
    for ( int i = 0; i < subModules.size(); i++ ) {
      fillOpenTestsRecursive(
        collection,
        module.getApplication().getDocument(
          subModules.get( i ).documentLinkValue()
        )
      );
    }
  }

  /**
   * Add the current user's open tests of the module to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillMyOpenTests( Document collection, Document module )
    throws DatastoreException, AccessException {

    Value employee = new Value(
      new
      DocumentLink(
        ((Projectile)module.getApplication().getData( "Projectile" ) )
        .getUser()
      )
    );

    Application application = module.getApplication();
    ValueList tasks = module.collectionValue( "Tickets" );
    for ( int i = 0; i < tasks.size(); i++ ) {
      DocumentLink taskLink = tasks.get( i ).documentLinkValue();
      try {
        Document task = application.getDocument( taskLink );
        // As with tasks, the "Tester" check applies only to status "04", and every match must list
        // the user in "Testers".
        if ( ( task.stringValue( "Status" ).equals( "03" ) ||
          task.stringValue( "Status" ).equals( "04" ) &&
          task.getValue( "Tester" ).equals( employee ) ) &&
          task.collectionValue( "Testers" ).contains( employee ) ) {

          collection
            .collectionValue( "Entries" )
            .add( new Value( new DocumentLink( task ) ), (byte) 2 );
        }
      } catch ( AccessException ex ) {
        application.handleException( ex );
      } catch ( DatastoreException ex ) {
        application.handleException( ex );
      }
    }
  }

  /**
   * Add the current user's open tests of the module and its sub modules
   * to the collection.
   * @param collection Collection document
   * @param module Module
   * @throws DatastoreException
   * @throws AccessException
   */
  private void fillMyOpenTestsRecursive(
    Document collection,
    Document module
  )
    throws DatastoreException, AccessException {

    fillMyOpenTests( collection, module );
    ValueList subModules = module.collectionValue( "SubModules" );
    for ( int i = 0; i < subModules.size(); i++ ) {
      fillMyOpenTestsRecursive(
        collection,
        module.getApplication().getDocument(
          subModules.get( i ).documentLinkValue()
        )
      );
    }
  }

  /**
   * Navigate.
   * @param view View
   * @param collection Collection
   */
  private void navigate( View view, ValueList collection ) {

    Application application = view.getApplication();
    Document document = view.getDocument();

    NavigatorMenuPlugin navigatorMenuPlugin =
      (NavigatorMenuPlugin)
      application.getComponentOfType( NavigatorMenuPlugin.class );

    // Without a navigator menu component the jobs are not shown at all.
    if ( navigatorMenuPlugin != null ) {
      navigatorMenuPlugin.showCollection(
        view,
        document.getCaption( "Jobs" ),
        new PastableFromNavigator( view, "Jobs" ),
        collection
      );
    }
  }

  /**
   * Create comment.
   * @param actionEvent Action event
   * @param view View
   */
  public void createComment( ActionEvent actionEvent, View view ) {
    Application application = view.getApplication();
    Document document = view.getDocument();
    Projectile projectile = ProjectileImpl.getInstance( application );
    // The comment is only opened, not saved; it stays unsaved unless the user stores it.
    Document newComment = application.createDocument( "Comment" );
    newComment.setValue( "CreatedBy", new DocumentLink( projectile.getUser() ) );
    newComment.setValue( "Document", new DocumentLink( document ) );
    try {
      application.show( newComment );
    } catch( ApplicationException ex ) {
      application.log( ex );
    }
  }
}
