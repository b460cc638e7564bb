package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.project.DirectProjectDependant;

import java.awt.event.ActionEvent;

/**
 * Hooks for surcharge and discount documents; the document type is used, so the same listener
 * serves several types.
 */
public class BackendListener_SurchargesAndDiscounts extends DefaultTemplateActionListener {

    @Override
    public void beforeUpdate( ActionEvent event, Document doc ) throws Exception {
        new DirectProjectDependant( doc ).createRights( true );

        // In work stage project, when updating project, Percent and Amount fields are calculated
        if( J.notNull( doc.getValue( "Project" ) ) ) {
            Document projectDocument = doc.followLink( "Project", false );
            if( HOAIUtils.isWorkStageProject( doc.getApplication(), projectDocument ) ) {
                // The document's own type is passed so the calculation knows which kind of
                // surcharge or discount it handles.
                HOAIUtils.calculateFreeSurchargesDiscount( doc, projectDocument, doc.getType() );
            }
        }
    }

    @Override
    public void afterUpdate( ActionEvent event, Document doc ) throws Exception {
        Application app = doc.getApplication();
        // When updating surcharge or discount, the data is transferred
        // to all Transferred surcharge or discount documents of the corresponding children
        new TransferredSurchargesDiscounts( app, doc );

        View view = doc.getApplication().getCurrentView();
        if( view != null && J.notNull( view ) ){
            Document current =  view.getDocument();

            // Recalculation runs only when a project is set and this document is the one open in
            // the current view.
            if( J.notNull( doc.getValue( "Project" ) ) ) {
                if( current != null && current.equals( doc ) ) {
                    Document dbo = doc.followLink( "Project", false );
                    FeeCalculation.hoaiCalculations( dbo );
                }
            }
        }
    } // afterUpdate

    @Override
    public void afterInsert( ActionEvent event, Document doc ) throws Exception {
        Application app = doc.getApplication();
        // When creating surcharge or discount, the data is transferred
        // to all Transferred surcharge or discount documents of the corresponding children
        new TransferredSurchargesDiscounts( app, doc );

        View view = doc.getApplication().getCurrentView();
        if( view != null && J.notNull( view ) ){
            Document current =  view.getDocument();

            if( J.notNull( doc.getValue( "Project" ) ) && current != null && current.equals( doc ) ) {
                Document dbo = doc.followLink( "Project", false );
                FeeCalculation.hoaiCalculations( dbo );
            }
        }
    } // afterInsert

    @Override
    public void beforeInsert( ActionEvent event, Document doc ) throws Exception {
        new DirectProjectDependant( doc ).createRights( true );

        // In work stage project, when creating project, Percent and Amount fields are calculated
        if( J.notNull( doc.getValue( "Project" ) ) ) {
            Document projectDocument = doc.followLink( "Project", false );
            if( HOAIUtils.isWorkStageProject( doc.getApplication(), projectDocument ) ) {
                HOAIUtils.calculateFreeSurchargesDiscount( doc, projectDocument, doc.getType() );
            }
        }
    } // beforeInsert

    /**
     * when delete parent, delete all children
     */
    @Override
    public void beforeDelete( ActionEvent event, Document doc ) throws Exception {
        Application app = doc.getApplication();
        String documentType = doc.getType();

        // Children are the documents of the same type whose "Mother" links to this one.
        Query q = Query.create( true, documentType );
        q.add( Query.exp( "Mother", "=", new Value(
            doc.createDocumentLink() ) ) );

        CollectionDocument peers = app.performQuery( q );
        if( peers.getDocumentCount() == 0 ) {
            return;
        }

        // Failures are logged per child so one failing delete does not stop the others or this
        // delete.
        for( final Document child : peers ) {
            try {
                child.delete( "Shredder");
            } catch( final Exception ex ) {
                app.log( ex );
            }
        }
    } // beforeDelete

    @Override
    public void afterDelete( ActionEvent event, Document doc ) throws Exception {
        // After deleting a surcharge or discount object, the project is recalculated
        if( J.notNull( doc.getValue( "Project" ) ) ) {
            Document dbo = doc.followLink( "Project", false );
            FeeCalculation.hoaiCalculations( dbo );
        }
    } // afterDelete

    /**
     *  For a "FreeSurchargeDiscount" document in a "LB" project, the document is invalid
     *  if both "Percent" and "Amount" are filled.
     */
    @Override
    public boolean validityChecking( ActionEvent event, Document state ) {
        final Application app = state.getApplication();
        DocumentValidator vvalidator = new DocumentValidator();
        DocumentValidity validity = vvalidator.validate( state );

        try {
            if( J.notNull( state.getValue( "Project" ) ) ) {
                Document project = state.followLink( "Project" );
                final String typeDoc;
                final String typeOfProject;
                typeDoc = state.getType();

                typeOfProject = HOAIUtils.getTypeOfProject( app, project );

                // The percent/amount rule applies only to "FreeSurchargeDiscount" documents in
                // "LB" projects.
                if( project != null && typeOfProject != null && typeOfProject.equals( "LB" ) && typeDoc.equals( "FreeSurchargeDiscount" ) ) {
                    acceptChange( state );

                    if( validity == null ) {
                        validity = state.getValidity();
                    } else {
                        validity.add( state.getValidity() );
                    }

                    // Checking whether both fields "Percent" and "Amount" are filled
                    boolean percent = J.notNull( state.getValue( "Percent" ) );
                    boolean absolute = J.notNull( state.getValue( "Amount" ) );

                    if( percent && absolute ) {
                        // Replaces any earlier validity so only the two field errors are reported.
                        validity = new DocumentValidity( state, (byte) 2, null );
                        validity.invalidateField( "Percent", (byte) 2,
                            "Only one of the fields shall be filled in the performance image" );

                        validity.invalidateField( "Amount", (byte) 2,
                            "Only one of the fields shall be filled in the performance image" );
                    }
                }
            }
        }
        catch( DataNotFoundException e ) {
            app.log( e );
        }
        catch( AccessException e ) {
            app.log( e );
        }

        // A non-null validity always rejects the document, even with no invalid fields.
        if( validity != null ) {
            state.setValidity( validity );
            return false;
        }

        return true;

    } // validityChecking

    protected boolean acceptChange( Document state ) {
        // By default true
        return true;
    }
}
