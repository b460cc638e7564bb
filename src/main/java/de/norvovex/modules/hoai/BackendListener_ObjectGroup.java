package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.project.DirectProjectDependant;

import java.awt.event.ActionEvent;

/**
 * Entity: object group
 * Description: Working with the object group
 *
 */
public class BackendListener_ObjectGroup extends DefaultTemplateActionListener {

    @Override
    public void beforeUpdate( ActionEvent event, Document doc ) throws Exception {
        Application app = doc.getApplication();

        // New list - after changing the list
        ValueList newList = doc.collectionValue( "ObjectGroupProjects" );

        // Old list - before changing the list
        Document oldVersion = HOAIUtils.loadOldVersion( doc );

        int k = newList.size();

        // The surface flag is taken from the project only when the list holds exactly one entry;
        // longer lists keep the current flag.
        if( k == 1 ) {
            // Exactly one object group project - on change
            onChange_ObjectGroupProjects( event, doc );
        }

        // Projects removed from the object group projects get their
        // object group value reset and their fee budget recalculated
        if( oldVersion != null && !oldVersion.collectionValue( "ObjectGroupProjects" ).equals( newList ) ) {
            ValueList oldObjectGroupProjects = oldVersion.collectionValue( "ObjectGroupProjects" );
            int num = oldObjectGroupProjects.size();

            for( int i = 0; i < num; i++ ) {
                Value childLink = oldObjectGroupProjects.get( i );
                // contains compares links, so a project kept in the list is left untouched.
                if( ! newList.contains( childLink ) ) {
                    Document child = app.load( childLink.documentLinkValue() );
                    // Resetting the object group value of the removed project
                    child.setValue( "ObjectGroup", new Value( (byte)8 ) );
                    HOAIProjectUtils.feeBudgetCalculation( app, child, true );
                }
            }
        }

        // Rights are created last, after removed projects have been handled.
        new DirectProjectDependant( doc ).createRights( true );
    }

    @Override
    public void afterUpdate( ActionEvent event, Document doc ) throws Exception {
        Application app = doc.getApplication();
        // Project is set for "object group / object" or "work stage" type
        HOAIUtils.objectGroupsCalculation( app, doc );
    }

    @Override
    public void beforeInsert( ActionEvent event, Document doc ) throws Exception {
        new DirectProjectDependant( doc ).createRights( true );
    }

    @Override
    public boolean validityChecking( ActionEvent event, Document doc ) {

        final Application app = doc.getApplication();

        DocumentValidator vvalidator = new DocumentValidator();
        DocumentValidity validity = vvalidator.validate( doc );

        // Merges the framework validator result with validity already set on the document.
        if( validity == null ) {
            validity = doc.getValidity();
        } else {
            validity.add( doc.getValidity() );
        }

        try {
            if( J.notNull( doc.getValue( "ObjectGroupProjects" ) ) ) {

                boolean surface = false;
                boolean wrongProject = false;
                surface = doc.booleanValue( "IsSurface" );
                ValueList list = doc.collectionValue( "ObjectGroupProjects" );

                // Every project must match the flag: with IsSurface all need cost basis "Hectare",
                // without it none may have it.
                if( list != null && list.size() != 0 ) {
                    int length = list.size();
                    for( int i = 0; i < length; i++ ) {
                        Value dbov = list.get( i );
                        // A project link that cannot be loaded throws DataNotFoundException, which
                        // ends the whole check and is only logged.
                        Document child = app.load( dbov.documentLinkValue() );
                        String costBasis = child.stringValue( "CostBasis" );

                        if( surface ) {
                            if( costBasis == null || ! costBasis.equals( "Hectare" ) ) {
                                wrongProject = true;
                            }
                        } else {
                            if( costBasis != null &&
                                child.stringValue( "CostBasis" ).equals( "Hectare" ) ) {
                                    wrongProject = true;
                                }
                        }
                    }

                    if( wrongProject ) {
                        // Replaces earlier validity, so only this field error is reported.
                        validity = new DocumentValidity( doc, (byte) 2, null );
                        if( surface ) {
                            validity.invalidateField( "ObjectGroupProjects", (byte) 2,
                                "One of the projects is not a surface project" );
                        }
                        else {
                            validity.invalidateField( "ObjectGroupProjects", (byte) 2,
                                "One of the projects is not a compensable costs project" );
                        }
                    }
                }
            }
        }
        catch( DataNotFoundException e ) {
            app.log( e );
        }

        if( validity != null ) {
            doc.setValidity( validity );
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void afterDelete( ActionEvent event, Document doc ) throws Exception {

        // Delete object group
        final Application app = doc.getApplication();
        if( J.notNull( doc.getValue( "ObjectGroupProjects" ) ) ) {

            ValueList list = doc.collectionValue( "ObjectGroupProjects" );

            // The deleted group's projects get their fee budgets recalculated now that the group
            // no longer applies.
            for( Value dbov : list ) {
                // Getting the object group projects
                Document childProject = app.load( dbov.documentLinkValue() );
                HOAIProjectUtils.feeBudgetCalculation( app, childProject, true );
            }
        }
    } // afterDelete

    /**
     * Object group projects - on change
     */
    public void onChange_ObjectGroupProjects( ActionEvent event, Document currentDoc ) {
        final Application app = currentDoc.getApplication();

        try {
            if( J.notNull( currentDoc.getValue( "ObjectGroupProjects" ) ) ) {

                ValueList list = currentDoc.collectionValue( "ObjectGroupProjects" );
                // An empty list leaves IsSurface unchanged.
                if( list == null || list.size() == 0 ) return;

                // Only the first project decides the surface flag; validityChecking later rejects
                // mismatching others.
                Value dbov = list.get(0);
                Document child = app.load( dbov.documentLinkValue() );

                // Setting the value of the surface field from the fee configuration
                // of the first object group project
                if( J.notNull( child.getValue( "FeeConfiguration" ) ) ) {
                    Document parameters = child.followLink( "FeeConfiguration", false );
                    boolean surface = false;

                    surface = parameters.booleanValue( "Surface" );

                    currentDoc.setValue( "IsSurface", surface );
                }
            }
        }
        catch( DataNotFoundException e ) {
            app.log( e );
        }
        catch( AccessException e ) {
            app.log( e );
        }
    } // onChange_ObjectGroupProjects
}
