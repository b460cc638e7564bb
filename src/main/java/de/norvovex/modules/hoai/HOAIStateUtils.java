package de.norvovex.modules.hoai;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.StopEvents;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.project.State;

/**
 * Static methods making work with hoai states easier.
 *
 */
public class HOAIStateUtils {

    /**
     * Checks certain parameters and adds a state accordingly.
     *
     * @param app
     * @param oldProject
     * @param project
     */
    public static void createState( Application app, Document oldProject, Document project ) {

        // Compares the stored and the edited performance level to decide whether a new state is
        // due.
        double oldState = oldProject.doubleValue( "PerformanceLevel" );
        double newState = project.doubleValue( "PerformanceLevel" );
        String activity = project.stringValue( "Active" );
        // Passive projects never get states; their level is reset to the old value below.
        final boolean passive = activity.equals( ProjectActivity.PASSIVE.toString() ) ? true : false;

        if( !passive ){

            // newState > 0 already excludes 0; an unchanged or non-positive level creates no state
            // and leaves the field as is.
            if( oldState != newState && newState != 0 && newState > 0 ) {

                try {

                    double highestBilledStateProject = 0.0;
                    double newStateToProjectState = 0.0;
                    double creditInvoice = 0.0;

                    // Load all project states to the current project
                    ValueList _states = project.collectionValue( "States" );

                    // Check the percent of already billed states - which is the highest of them all
                    highestBilledStateProject = State.getHighestBilledState( app, project );

                    // The highest billed state should be less than the new state
                    if( newState > highestBilledStateProject ) {

                        // Create a new state document
                        Document newProjectState = app.createDocument( "State" );

                        // Set the Project field to be the doc value - meaning "this" project
                        newProjectState.setValue( "Project", project.createDocumentLink() );
                        // Set the State field to be the newState value (what the user gave)
                        newProjectState.setValue( "State", newState );
                        // Set the ActualTimeProject field to be the Project's ActualTime value
                        newProjectState.setValue( "ActualTimeProject", project.getValue( "ActualTime" ) );

                        // Fee figures are filled only for HOAI projects; other projects get a
                        // state with just project, level and actual time.
                        if( HOAIUtils.isHOAIProject( app, project ) ) {

                            double hoai = 0;
                            double erk = 0;
                            double providedPerformance = 0;
                            double billedHoai = 0;
                            double honorarSurchargesDiscounts = 0;

                            hoai = project.doubleValue( "AdditionalCostsSum" );
                            honorarSurchargesDiscounts = project.doubleValue( "FeeSurcharge1" );

                            // BilledPercent State
                            newStateToProjectState = State.getStateDelta( app,
                                                                          newProjectState,
                                                                          true );
                            newProjectState.setValue( "BilledPercent", newStateToProjectState );

                            // Performed State
                            erk = State.getStateDelta( app,
                                                       newProjectState,
                                                       false );

                            // Provide performance state
                            providedPerformance = hoai + honorarSurchargesDiscounts;

                            // Additional performed state
                            billedHoai = State.getBilledInvoiceLinesAndSumField( app, project, "AdditionalPerformed" );
                            // Additional costs share due at the new level minus what is already
                            // billed, e.g. 10000 at 40% with 3000 billed gives 1000.
                            creditInvoice = hoai * ( newState / 100 ) - billedHoai;

                            newProjectState.setValue( "Performed", erk );
                            newProjectState.setValue( "AdditionalCosts", hoai );
                            newProjectState.setValue( "AdditionalPerformed", creditInvoice );
                            newProjectState.setValue( "Fee", honorarSurchargesDiscounts );
                            newProjectState.setValue( "ProvidedPerformance", providedPerformance );

                            // Calculate AlreadyInvoiced amount from Billed Invoice Lines
                            newProjectState.setValue( "AlreadyInvoiced", State.getBilledInvoiceLinesAndSumField( app,
                                                                                                               newProjectState,
                                                                                                               "AmountExternal" ) );

                            // Calculate AlreadyInvoicedPercent
                            newProjectState.setValue( "AlreadyInvoicedPercent", State.getHighestBilledState( app, project ) );
                        }

                        // The state is saved before its link is added, so the project never holds
                        // a link to an unsaved state.
                        newProjectState.save( true, false );

                        // Add new state to the State field collection
                        _states.add( newProjectState.createDocumentLink() );
                        // Set the "States" document field to be "_states", which is with added new state
                        project.setValue( "States", _states );

                        // Newest state in the project page
                        project.setValue( "PerformanceLevel", newState );
                    }
                    else {
                        // Set performance level (%) not lower than the highest billed performance level in the project states
                        if( app.hasGui() ) {
                            app.getCurrentView().showDialog(
                                                            new ViewDialog( (byte) 0,
                                                                    app.getCaption( "HOAI",
                                                                                    "The performance level is lower than the highest billed performance level" ),
                                    null ) );
                        }
                        // Setting the performance level field to its old value
                        project.setValue( "PerformanceLevel", oldState );
                    }

                } catch( final DatastoreException de ) {
                    app.log( de );
                } catch( final ApplicationException ae ) {
                    app.log( ae );
                }
            }
        }  else {
            // Project state entries are only created for non-passive projects
            if( oldState != newState ) {
                if( app.hasGui() ) {
                    app.getCurrentView().showDialog(
                                                    new ViewDialog( (byte) 0,
                                                            app.getCaption( "Validity",
                                                                            "Project states entries can only be created for non-passive projects" ),
                            null ) );
                }
            }
            // Setting the performance level field to its old value
            project.setValue( "PerformanceLevel", oldState );
        }
    }

    /**
     * Sets the performance level of the project of the given state to the newest state of that project.
     *
     * @param app
     * @param _state
     */
    public static void setNewestState( Application app, Document _state ) {

        try {
            final DocumentLink project = _state.documentLinkValue( "Project" );
            // Obtaining the current project
            Document currentProject = app.load( project );

            // The project level follows the newest state, e.g. after a state is added or removed.
            double newestState = 0.0;
            // Obtaining the performance level value of the newest state
            newestState = State.getNewestState( app, currentProject );
            // Setting the current document's performance level to the new state value
            currentProject.setValue( "PerformanceLevel", newestState );

            // Datastore events are stopped while the project is saved
            Datastore ds = currentProject.getDatastore();
            // Events are stopped so this save does not fire project listeners, such as one calling
            // createState again.
            StopEvents stopevents = ds.stopEvents();

            try {
                // Saving the current document with the modified performance level field
                currentProject.save( true, false );
            }  catch( final DatastoreException de ) {
                app.log( de );
            } catch( final ApplicationException ae ) {
                app.log( ae );
            } finally {
                // Restarting the datastore events
                stopevents.restart();
            }
        } catch( DataNotFoundException e ) {
            app.log( e );
        }
    }

    /**
     * Transfer the data from InvoiceLine to State document.
     *
     * @param docInvoiceLine
     * @param docState
     */
    public static void billedInvoiceLineDataToState( Document docInvoiceLine, Document docState ) {

        double AdditionalPerformed = 0;
        double ProvidedPerformance = 0;
        double Performed = 0;
        double StatePercent = 0;
        double AlreadyInvoicedPercent = 0;
        double BilledPercent = 0;

        // Fields missing on the invoice line are written as 0, overwriting any earlier state
        // value.
        if( docInvoiceLine.hasValue( "FeePerformed" ) ) {
            Performed = docInvoiceLine.doubleValue( "FeePerformed" );
        }
        if( docInvoiceLine.hasValue( "AdditionalPerformed" ) ) {
            AdditionalPerformed = docInvoiceLine.doubleValue( "AdditionalPerformed" );
        }
        if( docInvoiceLine.hasValue( "ProvidedPerformance" ) ) {
            ProvidedPerformance = docInvoiceLine.doubleValue( "ProvidedPerformance" );
        }
        if( docInvoiceLine.hasValue( "StatePercent" ) ) {
            StatePercent = docInvoiceLine.doubleValue( "StatePercent" );
        }
        if( docInvoiceLine.hasValue( "AlreadyInvoicedPercent" ) ) {
            AlreadyInvoicedPercent = docInvoiceLine.doubleValue( "AlreadyInvoicedPercent" );
        }
        if( docInvoiceLine.hasValue( "BilledPercent" ) ) {
            BilledPercent = docInvoiceLine.doubleValue( "BilledPercent" );
        }

        docState.setValue( "AdditionalPerformed", AdditionalPerformed );
        docState.setValue( "ProvidedPerformance", ProvidedPerformance );
        docState.setValue( "Performed", Performed );
        docState.setValue( "AlreadyInvoicedPercent", AlreadyInvoicedPercent );
        docState.setValue( "BilledPercent", BilledPercent );
        // The invoice line's "StatePercent" goes to the state's "State" field; "FeePerformed" went
        // to "Performed".
        docState.setValue( "State", StatePercent );
    }
}
