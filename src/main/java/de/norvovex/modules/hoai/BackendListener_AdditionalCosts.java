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
 * Hooks for additional costs documents: rights, cost field calculation, transfer to children and
 * project fee recalculation.
 */
public class BackendListener_AdditionalCosts extends DefaultTemplateActionListener {

    @Override
    public void beforeUpdate( ActionEvent event, Document doc ) throws Exception {
        // Rights are created before the update so they are stored with the same save.
        new DirectProjectDependant( doc ).createRights( true );

        // In work stage project, when updating project, Costs and Amount fields are calculated
        if( J.notNull( doc.getValue( "Project" ) ) ) {
            Document projectDocument = doc.followLink( "Project", false );
            if( HOAIUtils.isWorkStageProject( doc.getApplication(), projectDocument ) ) {
                HOAIUtils.calculateCostsFields( doc, projectDocument, "AdditionalCosts" );
            }
        }
    }

    @Override
    public void afterInsert( ActionEvent event, Document doc ) throws Exception {

        Application app = doc.getApplication();
        // When inserting additional costs document from the project, the data is transferred
        // to all Transferred additional costs documents of the corresponding children
        new TransferredAdditionalCosts( app, doc );

        View view = doc.getApplication().getCurrentView();
        // J.notNull repeats the null check; both must pass before the view's document is read.
        if( view != null && J.notNull( view ) ){
            Document current =  view.getDocument();

            if( J.notNull( doc.getValue( "Project" ) ) && current != null && current.equals( doc ) ) {
                Document dbo = doc.followLink( "Project", false );
                FeeCalculation.hoaiCalculations( dbo );
            }
        }
    }  // afterInsert

    @Override
    public void afterUpdate( ActionEvent event, Document doc ) throws Exception {

        Application app = doc.getApplication();
        // When updating additional costs document from the project, the data is transferred
        // to all Transferred additional costs documents of the corresponding children
        new TransferredAdditionalCosts( app, doc );

        View view = doc.getApplication().getCurrentView();
        if( view != null && J.notNull( view ) ){
            Document current =  view.getDocument();

            // Calculations are only made when "Project" is set and this document
            // is the one shown in the current view
            if( J.notNull( doc.getValue( "Project" ) ) && current != null && current.equals( doc ) ) {
                Document dbo = doc.followLink( "Project", false );
                FeeCalculation.hoaiCalculations( dbo );
            }
        }
    }  // afterUpdate

    @Override
    public void beforeInsert( ActionEvent event, Document doc ) throws Exception {
        new DirectProjectDependant( doc ).createRights( true );

        // In "LP" project, when creating project, Costs and Amount fields are calculated
        if( J.notNull( doc.getValue( "Project" ) ) ) {
            Document projectDocument = doc.followLink( "Project", false );
                final String typeOfProject;
                typeOfProject = HOAIUtils.getTypeOfProject( doc.getApplication(), projectDocument );
                // Here the type is compared with "LP" directly, while beforeUpdate asks
                // isWorkStageProject; the two checks need not agree.
                if( typeOfProject != null && typeOfProject.equals( "LP" ) ) {
                    HOAIUtils.calculateCostsFields( doc, projectDocument, "AdditionalCosts" );
                }

                // When creating additional costs document from the project, the data is transferred
                // to all Transferred surcharges/discounts documents of the corresponding children
                Application app = doc.getApplication();
                // Unlike the update and insert paths, which use TransferredAdditionalCosts, this
                // transfer runs before the document is stored.
                new TransferredSurchargesDiscounts( app, doc );
        }

    } // beforeInsert

    @Override
    public void beforeDelete( ActionEvent event, Document doc ) throws Exception {
        final Application app = doc.getApplication();

        // Finds all additional costs documents whose "Mother" links to this one, i.e. the copies
        // held by child projects.
        final Query q = Query.create( true, "AdditionalCosts" );
        q.add( Query.exp( "Mother", "=", new Value(
            doc.createDocumentLink() ) ) );

        CollectionDocument peers = app.performQuery( q );
        if( peers.getDocumentCount() == 0 ) {
            return;
        }

        // Each child is deleted on its own; a failure is only logged, so the remaining children
        // are still deleted and this delete goes on.
        for( final Document child : peers ) {
            try {
                child.delete( "Shredder");
            } catch( final Exception ex ) {
                app.log( ex );
            }
        }
    }  // beforeDelete

    @Override
    public void afterDelete( ActionEvent event, Document doc ) throws Exception {
        // After deleting an additional costs object, the project is recalculated
        if( J.notNull( doc.getValue( "Project" ) ) ) {
            Document dbo = doc.followLink( "Project", false );
            FeeCalculation.hoaiCalculations( dbo );
        }
    } // afterDelete

    /**
     *  In a "LB" project, the document is invalid if both "AdditionalCostsPercent"
     *  and "Amount" are filled.
     */
    @Override
    public boolean validityChecking( ActionEvent event, Document state ) {
        final Application app = state.getApplication();
        DocumentValidator vvalidator = new DocumentValidator();
        // The validator result may be null, meaning no problems found so far.
        DocumentValidity validity = vvalidator.validate( state );

        try {
            if( J.notNull( state.getValue( "Project" ) ) ) {
                Document project = state.followLink( "Project" );
                final String typeOfProject;

                typeOfProject = HOAIUtils.getTypeOfProject( app, project );

                if( project != null && typeOfProject != null && typeOfProject.equals( "LB")  ) {
                    // The return value is ignored; subclasses may override acceptChange for its
                    // side effects.
                    acceptChange( state );

                    if( validity == null ) {
                        validity = state.getValidity();
                    } else {
                        validity.add( state.getValidity() );
                    }

                    // Checking whether both fields "AdditionalCostsPercent" and "Amount" are filled
                    boolean percent = J.notNull( state.getValue( "AdditionalCostsPercent" ) );
                    boolean absolute = J.notNull( state.getValue( "Amount" ) );

                    if( percent && absolute ) {
                        // Replaces any validity gathered above, so only the two field errors of
                        // this check remain.
                        validity = new DocumentValidity( state, (byte) 2, null );
                        validity.invalidateField( "AdditionalCostsPercent", (byte) 2,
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

        // Any non-null validity, even one with no invalid fields, makes the document count as
        // invalid.
        if( validity != null ) {
            state.setValidity( validity );
            return false;
        }

        return true;

    }  // validityChecking

    /**
     * Hook for subclasses; the base listener accepts every change.
     */
    protected boolean acceptChange( Document state ) {
        // By default true
        return true;
    }   // acceptChange
}
