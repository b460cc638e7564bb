package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class FrontendListener_Module implements ExtendedActionListener
{

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception
    {
        // The event source is expected to be a View; any other source fails this cast.
        View view = (View) e.getSource();
        Application application = view.getApplication();
        Document document = view.getDocument();

        // These commands need a saved document
        if ( document.getState() == 0 && ( e.getActionCommand().equals( "AddNote" ) 
                || e.getActionCommand().equals( "ShowMyOpenTasksRecursive" ) 
                || e.getActionCommand().equals( "ShowMyOpenTasks" ) 
                || e.getActionCommand().equals( "ShowOpenTasksRecursive" ) 
                || e.getActionCommand().equals( "ShowOpenTasks" )
                || e.getActionCommand().equals( "ShowMyOpenTestsRecursive" ) 
                || e.getActionCommand().equals( "ShowMyOpenTests" ) 
                || e.getActionCommand().equals( "ShowOpenTestsRecursive" ) 
                || e.getActionCommand().equals( "ShowOpenTests" ) 
                || e.getActionCommand().equals( "Report" ) ) )
        {
            view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Error", "Please save the document first" ), null ) );
            return;
        }
        // A command not matched by any branch below does nothing.
        if ( e.getActionCommand().equals( "AddNote" ) )
        {
            // The note is created in the same datastore as the document it points to, so the link
            // can be resolved from it.
            Document note = application.createDocument( document.getDatastore(), "Note" );
            // Linking back to the current document is why AddNote is in the saved-document check
            // above.
            note.setValue( "Document", new DocumentLink( document ) );
            application.showDocument( note );
        }
        else if ( e.getActionCommand().equals( "Report" ) )
        {
            // The report collection is created without a datastore, unlike the note. It is only
            // filled and shown here.
            Document collection = application.createDocument( "Collection" );
            fillCollection( collection, document );
            application.showDocument( collection );
        }
        else if ( e.getActionCommand().equals( "ShowOpenTasks" ) )
        {
            Document collection = application.createDocument( "Collection" );
            fillOpenTasks( collection, document );
            application.showDocument( collection );
        }
        else if ( e.getActionCommand().equals( "ShowOpenTasksRecursive" ) )
        {
            Document collection = application.createDocument( "Collection" );
            fillOpenTasksRecursive( collection, document );
            application.showDocument( collection );
        }
        else if ( e.getActionCommand().equals( "ShowMyOpenTasks" ) )
        {
            Document collection = application.createDocument( "Collection" );
            fillMyOpenTasks(collection, document);
            application.showDocument( collection );
        }
        else if ( e.getActionCommand().equals( "ShowMyOpenTasksRecursive" ) )
        {
            Document collection = application.createDocument( "Collection" );
            fillMyOpenTasksRecursive(collection, document);
            application.showDocument( collection );
        }
        else if ( e.getActionCommand().equals( "ShowOpenTests" ) )
        {
            Document collection = application.createDocument( "Collection" );
            fillOpenTests(collection, document);
            application.showDocument( collection );
        }
        else if ( e.getActionCommand().equals( "ShowOpenTestsRecursive" ) )
        {
            Document collection = application.createDocument( "Collection" );
            fillOpenTestsRecursive(collection, document);
            application.showDocument( collection );
        }
        else if ( e.getActionCommand().equals( "ShowMyOpenTests" ) )
        {
            Document collection = application.createDocument( "Collection" );
            fillMyOpenTests(collection, document);
            application.showDocument( collection );
        }
        else if ( e.getActionCommand().equals( "ShowMyOpenTestsRecursive" ) )
        {
            Document collection = application.createDocument( "Collection" );
            fillMyOpenTestsRecursive(collection, document);
            application.showDocument( collection );
        }

    }

    /**
     * Pre-order walk: the module itself is added first, then each submodule with all of its
     * descendants. The SubModules links must not form a cycle, since nothing here tracks visited
     * modules.
     */
    private void fillCollection( Document collection, Document document )
            throws DatastoreException, AccessException
    {
        collection.collectionValue( "Entries" ).add( new Value( new DocumentLink( document ) ), (byte) 3 );
        ValueList v = document.collectionValue( "SubModules" );
        for ( int i = 0; i < v.size(); i++ )
        {
            fillCollection( collection, document.getApplication().getDocument( v.get( i )
                    .documentLinkValue() ) );
        }
    }

    
    /**
     * Adds every task of this module that is not marked Completed, without looking at who is
     * entitled to it.
     */
    private void fillOpenTasks( Document collection, Document module )
            throws DatastoreException, AccessException
    {
        ValueList v = module.collectionValue( "Tasks" );
        for ( int i = 0; i < v.size(); i++ )
        {
            Document task = module.getApplication().getDocument( v.get( i
                ).documentLinkValue() );
            if ( !task.booleanValue("Completed" ))
            {
                collection.collectionValue( "Entries" ).add( new Value( new DocumentLink( task ) ), (byte) 2 );
            }
        }
    }   
    
    /**
     * Adds this module's open tasks before descending, so the entries follow depth-first order
     * through the SubModules tree. Each submodule checks only its own Tasks list.
     */
    private void fillOpenTasksRecursive( Document collection, Document module )
            throws DatastoreException, AccessException
    {
        fillOpenTasks(collection, module);
        ValueList subModules = module.collectionValue( "SubModules" );
        for ( int i = 0; i < subModules.size(); i++ )
        {
            fillOpenTasksRecursive( collection, module.getApplication().getDocument( subModules.get( i )
                .documentLinkValue() ) );
        }
    }

    /**
     * Adds the module's uncompleted tasks that the current user may work on. A task's own
     * EmployeesEntitled list takes precedence over the module. Only when that list is empty does
     * the module's EntitledEmployees decide, inherited upward through parent modules.
     */
    private void fillMyOpenTasks( Document collection, Document module )
            throws DatastoreException, AccessException
    {
        // The current user is wrapped as a link Value so it can be matched with contains() against
        // the link lists on tasks and modules.
        Projectile projectile = (Projectile) module.getApplication().getData( "Projectile" );
        Value employee = new Value( new DocumentLink( projectile.getUser() ) );
        ValueList v = module.collectionValue( "Tasks" );
        for ( int i = 0; i < v.size(); i++ )
        {
            Document task = module.getApplication().getDocument( v.get( i
                ).documentLinkValue() );
            if ( !task.booleanValue("Completed" ))
            {
                // A non-empty task list is final. If the user is not in it, the task is skipped
                // even when the module would list them.
                if ( task.collectionValue( "EmployeesEntitled" ).size() != 0 )
                {
                    if ( task.collectionValue( "EmployeesEntitled" ).contains( employee ) )
                    {
                        collection.collectionValue( "Entries" ).add( new Value( new DocumentLink( task ) ), (byte) 2 );
                    }
                }
                else if ( checkModuleContainsEmployee( module, "EntitledEmployees", employee ) )
                {
                    collection.collectionValue( "Entries" ).add( new Value( new DocumentLink( task ) ), (byte) 2 );
                }
            }

        }
    }   
    
    /**
     * Each submodule is evaluated against its own entitlement lists, with its own parent fallback.
     * Inclusion is not decided by the module the command started from.
     */
    private void fillMyOpenTasksRecursive( Document collection, Document module )
            throws DatastoreException, AccessException
    {
        fillMyOpenTasks( collection, module );
        ValueList subModules = module.collectionValue( "SubModules" );
        for ( int i = 0; i < subModules.size(); i++ )
        {
            fillMyOpenTasksRecursive( collection, module.getApplication().getDocument( subModules.get( i )
                .documentLinkValue() ) );
        }
    }
    
    /**
     * An open test is a task that is Completed but not yet Tested. Uncompleted tasks never appear
     * here.
     */
    private void fillOpenTests( Document collection, Document module )
            throws DatastoreException, AccessException
    {
        ValueList v = module.collectionValue( "Tasks" );
        for ( int i = 0; i < v.size(); i++ )
        {
            Document task = module.getApplication().getDocument( v.get( i
                ).documentLinkValue() );
            if ( task.booleanValue("Completed" ) && !task.booleanValue("Tested"))
            {
                collection.collectionValue( "Entries" ).add( new Value( new DocumentLink( task ) ), (byte) 2 );
            }
        }
    }   
    
    /**
     * Same depth-first order as fillOpenTasksRecursive, collecting open tests instead.
     */
    private void fillOpenTestsRecursive( Document collection, Document module )
            throws DatastoreException, AccessException
    {
        fillOpenTests(collection, module);
        ValueList subModules = module.collectionValue( "SubModules" );
        for ( int i = 0; i < subModules.size(); i++ )
        {
            fillOpenTestsRecursive( collection, module.getApplication().getDocument( subModules.get( i )
                .documentLinkValue() ) );
        }
    }
 
    /**
     * Same rule as fillMyOpenTasks, applied to tests. The task's EmployeesEntitledTest list
     * overrides the module's EmployeesForTest list, which falls back to parent modules when empty.
     */
    private void fillMyOpenTests( Document collection, Document module )
            throws DatastoreException, AccessException
    {
        Projectile projectile = (Projectile) module.getApplication().getData( "Projectile" );
        Value employee = new Value( new DocumentLink( projectile.getUser() ) );
        ValueList v = module.collectionValue( "Tasks" );
        for ( int i = 0; i < v.size(); i++ )
        {
            Document task = module.getApplication().getDocument( v.get( i
                ).documentLinkValue() );
            if ( task.booleanValue("Completed" ) && !task.booleanValue("Tested"))
            {
                if ( task.collectionValue( "EmployeesEntitledTest" ).size() != 0 )
                {
                    if ( task.collectionValue( "EmployeesEntitledTest" ).contains( employee ) )
                    {
                        collection.collectionValue( "Entries" ).add( new Value( new DocumentLink( task ) ), (byte) 2 );
                    }
                }
                else if ( checkModuleContainsEmployee( module, "EmployeesForTest", employee ) )
                {
                    collection.collectionValue( "Entries" ).add( new Value( new DocumentLink( task ) ), (byte) 2 );
                }
            }

        }
    }   
    
    /**
     * Same traversal as fillMyOpenTasksRecursive, using the test entitlement fields.
     */
    private void fillMyOpenTestsRecursive( Document collection, Document module )
            throws DatastoreException, AccessException
    {
        fillMyOpenTests( collection, module );
        ValueList subModules = module.collectionValue( "SubModules" );
        for ( int i = 0; i < subModules.size(); i++ )
        {
            fillMyOpenTestsRecursive( collection, module.getApplication().getDocument( subModules.get( i )
                .documentLinkValue() ) );
        }
    }

    // An empty field on the module falls back to the parent module's field
    private boolean checkModuleContainsEmployee( Document module, String field, Value employee )
            throws DatastoreException, AccessException
    {
        if ( module.collectionValue( field ).size() > 0 )
        {
            if ( module.collectionValue( field ).contains( employee ) )
            {
                return true;
            }
        }
        else
        {
            DocumentLink parentModuleLink = module.documentLinkValue( "ParentModule" );
            if ( parentModuleLink != null )
            {
                return checkModuleContainsEmployee( module.getApplication().getDocument( parentModuleLink ), field, employee );
            }
        }
        return false;
    }
}
