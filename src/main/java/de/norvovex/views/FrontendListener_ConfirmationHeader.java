package de.norvovex.views;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.gui5.migration.Migration;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.exception.ExceptionFormatter;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.AbstractAfterWorkflowStart;

import de.norvovex.modules.billex.BillexUtils;
import de.norvovex.modules.export.ExportContext;
import de.norvovex.modules.groupingPositions.GroupingPositionsUtils;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIProjectUtils;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.pmkernel.util.CollectedMessages;
import de.norvovex.pmkernel.util.ConfirmationAllIncludeablesDialog;
import de.norvovex.pmkernel.util.ConfirmationUtils;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.ConfirmationHeader;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.OfferHeader;
import de.norvovex.project.Project;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.stateChange.ProjectStateChangeReply;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.IncludeProcessesView;
import de.norvovex.views.project.Project_PrintConfirmation;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.WorkflowConfigVerifierImpl;

import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrontendListener_ConfirmationHeader extends AbstractFrontendListener
{
    @Override
    public void actionPerformed( ActionEvent e )
        throws Exception
    {
        View view = (View) e.getSource();
        com.infodesire.v20.application.Application application = view.getApplication();
        Document confirmationHeader = view.getDocument();
        String actionCommand = e.getActionCommand();
        
        
        
        // Any command starting with "Print" first recalculates figures when the document asks for
        // it through the Action_ForceRecalculateFigures property, so printouts use current
        // figures.
        if (actionCommand.startsWith( "Print" )) {
            if (confirmationHeader.getProperty( "Action_ForceRecalculateFigures" ) != null) {
                Migration.recalculateFigures( application, confirmationHeader, true );
            }
        }
        
        
        
        // checkIncludePossible runs before the New check and may already show its own dialog. When
        // it returns false, the command falls through to the general branch, which has no matching
        // case for it.
        if (actionCommand.equals( "IncludeJobs" ) && checkIncludePossible( view ))
        {
            if (confirmationHeader.getChangeState() == com.infodesire.v20.document.ChangeState.New)
            {
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application
                    .getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
                return;
            }
            
            CollectionDocument selection = ConfirmationHeader.findJobs( confirmationHeader, application );
            // The view is stored under CurrentConfirmation so the later IncludeJobs action, fired
            // from the selection dialog, can find the confirmation it should add to.
            application.putData( "CurrentConfirmation", view );
            // The type AddConfirmation tells the selection dialog which context it is choosing
            // for; the same type is set in every include branch.
            selection.setType( "AddConfirmation" );
            SelectAndIncludeUtil.show( application, "actionEvent:IncludeJobs", selection, null );
        }
        else if (actionCommand.equals( "IncludeBudgets" ) && checkIncludePossible( view ))
        {
            if (confirmationHeader.getChangeState() == com.infodesire.v20.document.ChangeState.New)
            {
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application
                    .getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
                return;
            }
            
            CollectionDocument selection = ConfirmationHeader.findBudgets( confirmationHeader, application );
            selection.setType( "AddConfirmation" );
            application.putData( "CurrentConfirmation", view );
            SelectAndIncludeUtil.show( application, "actionEvent:IncludeBudgets", selection, null );
        }
        else if (actionCommand.equals( "IncludeItems" ) && checkIncludePossible( view ))
        {
            if (confirmationHeader.getChangeState() == com.infodesire.v20.document.ChangeState.New)
            {
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application
                    .getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
                return;
            }
            
            CollectionDocument selection = ConfirmationHeader.findItems( application );
            selection.setType( "AddConfirmation" );
            application.putData( "CurrentConfirmation", view );
            SelectAndIncludeUtil.show( application, "actionEvent:IncludeItems", selection, null );
        }
        else if (actionCommand.equals( "IncludeContracts" ) && checkIncludePossible( view ))
        {
            if (confirmationHeader.getChangeState() == com.infodesire.v20.document.ChangeState.New)
            {
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application
                    .getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
                return;
            }
            
            CollectionDocument selection = ConfirmationHeader.findContracts( confirmationHeader, application );
            selection.setType( "AddConfirmation" );
            application.putData( "CurrentConfirmation", view );
            SelectAndIncludeUtil.show( application, "actionEvent:IncludeContracts", selection, null );
        }
        else if (actionCommand.equals( "IncludeHOAIProjects" ) && checkIncludePossible( view ))
        {
            if (confirmationHeader.getChangeState() == com.infodesire.v20.document.ChangeState.New)
            {
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application
                    .getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
                return;
            }
            
            CollectionDocument selection = HOAIProjectUtils.getInvoiceableProjects( confirmationHeader );
            selection.setType( "AddConfirmation" );
            application.putData( "CurrentConfirmation", view );
            SelectAndIncludeUtil.show( application, "actionEvent:IncludeHOAIProjects", selection, null );
        }
        else if (actionCommand.equals( "IncludeProjects" ) && checkIncludePossible( view ))
        {
            if (confirmationHeader.getChangeState() == com.infodesire.v20.document.ChangeState.New)
            {
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application
                    .getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
                return;
            }
            
            CollectionDocument selection = ProjectUtils.getInvoiceableProjects( confirmationHeader );
            selection.setType( "AddConfirmation" );
            application.putData( "CurrentConfirmation", view );
            SelectAndIncludeUtil.show( application, "actionEvent:IncludeProjects", selection, null );
        }
        else if (actionCommand.equals( "ShowAllIncludeablesDialog" ) && checkIncludePossible( view ))
        {
            if (confirmationHeader.getChangeState() == com.infodesire.v20.document.ChangeState.New)
            {
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application
                    .getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
                return;
            }
            
            Document confHeader = view.getDocument();
            // This check is the second call for this command, so a failing check can show its
            // warning twice in one action.
            if (checkIncludePossible( view ))
            {
                ConfirmationAllIncludeablesDialog.show( application, view, confHeader, false );
            }
        }
        else if  (!e.getActionCommand().equals( "IncludeConfirmation" ) && !e.getActionCommand().equals( "SetSigned" ) && !e.getActionCommand().equals( "IncludeConfirmationWorkflow" ))
        {
            
            if (e.getActionCommand().equals( "CancelConfirmation" ))
            {
                if (confirmationHeader.getChangeState() == com.infodesire.v20.document.ChangeState.New)
                {
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application.getCaption(
                            "System", "Please save the Document before performing Actions with it" ), null ) );
                    return;
                }
                // Cancelling stops as soon as checkExistInvoice reports false, and the message
                // says an invoice header already exists.
                if (!ConfirmationUtils.checkExistInvoice( confirmationHeader ))
                {
                    view.showError( Phrase.alreadyExists( Loc.name( "InvoiceHeader" ) ) );
                    return;
                }
                
                // The status is only examined when the template has a ConfirmationStatus field. A
                // null value counts as NO_CONFIRMATION, and such headers cannot be cancelled.
                String status = "";
                if (confirmationHeader.hasValue( "ConfirmationStatus" ))
                {
                    status = ConfirmationStatus.NO_CONFIRMATION.toString();
                    if (!confirmationHeader.getValue( "ConfirmationStatus" ).isNull())
                    {
                        status = confirmationHeader.stringValue( "ConfirmationStatus" );
                    }
                    if (status.equals( ConfirmationStatus.NO_CONFIRMATION.toString() ))
                    {
                        String message = application.getCaption( "Warning",
                            "Only included confirmation headers may be cancelled" );
                        view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, message, null ) );
                        return;
                    }
                    else if (status.equals( ConfirmationStatus.CANCELLED.toString() ))
                    {
                        String message = application.getCaption( "Warning",
                            "The confirmation header has already been cancelled" );
                        view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, message, null ) );
                        return;
                    }
                    else
                    {
                        // For HOAI scope-of-service projects, the flat-rate question is asked
                        // before the status changes. It is passed include=false because the
                        // cancelled amount must no longer count.
                        if (application.hasModule( HOAIModule.MODULE_NAME ) && J.notNull( confirmationHeader.getValue( "Project" ) ))
                        {
                            Document project = confirmationHeader.followLink( "Project", false );
                            if (HOAIUtils.isScopeOfServiceProject( application, project ))
                            {
                                feeCalculationAmountDialog( application, view, project, confirmationHeader, false );
                            }
                        }
                        
                        // Export file for BILLEX
                        Value billexType = confirmationHeader.getProperty( "BillexType" );
                        // A Billex export is only attempted when the template carries a BillexType
                        // property. A failed export stops the cancel before the status is written,
                        // so the header stays uncancelled.
                        if (J.notNull( billexType ))
                        {
                            ExportContext context = new ExportContext();
                            // The export context announces the status the header is about to get,
                            // since the header itself still has its old status at this point.
                            context.setProperty( "newStatus", new Value( ConfirmationStatus.CANCELLED.toString() ) );
                            if (!BillexUtils.exportToBillex( confirmationHeader, true, billexType.stringValue(), view, context ))
                            {
                                return;
                            }
                        }
                        
                        try
                        {
                            confirmationHeader.setValue( "ConfirmationStatus",
                                new Value( ConfirmationStatus.CANCELLED.toString() ) );
                            // The header is saved before rightsChanged and before the source
                            // objects are updated, so the lines see the CANCELLED status.
                            confirmationHeader.save( true );
                            confirmationHeader.rightsChanged();
                            ValueList confirmationLines = confirmationHeader.collectionValue( "ConfirmationLines" );
                            if (confirmationLines.size() > 0)
                            {
                                // Passing false clears the commissioned flag on the source objects
                                // of the lines, which makes them includeable again.
                                ConfirmationUtils.setCommissionedInSource( application, confirmationLines, false );
                            }
                        }
                        catch (DatastoreException ex)
                        {
                            application.log( ex );
                        }
                    }
                    // Adjust budgets
                    ConfirmationUtils.updateBudget( confirmationHeader );
                }
                // The project's order-confirmation figure is recalculated after the cancel.
                if (!confirmationHeader.getValue( "Project" ).isNull())
                {
                    try
                    {
                        Document projectDoc = confirmationHeader.followLink( "Project", false );
                        if (projectDoc.hasValue( "OrderConfirmationTracked" ))
                        {
                            projectDoc.recalculateFigure( "OrderConfirmationTracked",
                                new com.infodesire.v20.figures.FigureAgeDefinition( 0.0 ), false, true, true );
                        }
                    }
                    catch (DatastoreException ex)
                    {
                        application.log( ex );
                    }
                }
                ConfirmationUtils.updateOrderData( confirmationHeader, true );
                // On cancel, the CommissionedDate is cleared on the offer this header came from.
                // Every OfferHeader is loaded and its link compared with OriginalOffer, so the
                // cost grows with the number of offers. Offers that cannot be found are skipped.
                if (confirmationHeader.hasValue( "CommissionDate" ))
                {
                    // Clear the commissioned date of the original offer
                    Query query = Query.create( "OfferHeader" );
                    CollectionDocument offerHeaders = application.perform( query );
                    for (int i = 0; i < offerHeaders.getDocumentCount(); i++)
                    {
                        try
                        {
                            Document offerHeader = offerHeaders.getDocument( i );
                            if (offerHeader.createDocumentLink().equals( confirmationHeader.getValue( "OriginalOffer" ).documentLinkValue() ))
                            {
                                offerHeader.setValue( "CommissionedDate", "" );
                                offerHeader.save( false, true );
                            }
                        }
                        catch (com.infodesire.v20.datastore.DataNotFoundException ex)
                        {
                        }
                    }
                }
            }
            else if (e.getActionCommand().equals( "DeleteConfirmation" ))
            {
                // Here the saved check uses getState() == 0, where other commands compare
                // getChangeState with New or test getState() != 1.
                if (confirmationHeader.getState() == 0)
                {
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application.getCaption(
                            "System", "Please save the Document before performing Actions with it" ), null ) );
                    return;
                }
                
                String status = "";
                if (confirmationHeader.hasValue( "ConfirmationStatus" ))
                {
                    status = ConfirmationStatus.NO_CONFIRMATION.toString();
                    if (!confirmationHeader.getValue( "ConfirmationStatus" ).isNull())
                    {
                        status = confirmationHeader.stringValue( "ConfirmationStatus" );
                    }
                    // Billed states block deletion, and the user must cancel first. Other states
                    // only get a Yes/No question, whose Yes returns as DeleteConfirmationYes.
                    if (ConfirmationUtils.isBilledState( status ))
                    {
                        String message = application.getCaption( "Warning",
                            "Only cancelled confirmation headers may be deleted" );
                        message = message + " " + application.getCaption( "Warning", "Cancel this confirmation header first" );
                        view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, message, null ) );
                    }
                    else
                    {
                        view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 4, application
                            .getCaption( "Application", "Really delete the confirmation header" ),
                            "actionEvent:DeleteConfirmation", com.infodesire.v20.gui.ViewDialog.yesNoOptions(),
                            com.infodesire.v20.gui.ViewDialog.yesNoCaptions( application ) ) );
                    }
                }
            }
            else if (e.getActionCommand().equals( "DeleteConfirmationYes" ))
            {
                try
                {
                    // The status is reset to NO_CONFIRMATION and saved before the lines are
                    // deleted. If deletion fails partway, the header is then already unbilled.
                    confirmationHeader.setValue( "ConfirmationStatus",
                        new Value( ConfirmationStatus.NO_CONFIRMATION.toString() ) );
                    confirmationHeader.save( true );
                    confirmationHeader.rightsChanged();
                    ValueList lines = confirmationHeader.collectionValue( "ConfirmationLines" );
                    for (int i = 0; i < lines.size(); i++)
                    {
                        DocumentLink link = lines.get( i ).documentLinkValue();
                        // Access control is switched off for each line link so lines the user
                        // cannot otherwise read can still be deleted. A line denied anyway is
                        // skipped without a log entry.
                        link.setAccessControl( false );
                        try
                        {
                            Document lineDoc = application.getDocument( link );
                            lineDoc.delete( true, true, com.infodesire.v20.archive.ArchiveManagerContainer.DEFAULT );
                        }
                        catch (DatastoreException ex)
                        {
                            application.log( ex );
                        }
                        catch (com.infodesire.v20.access.AccessException ex)
                        {
                        }
                    }
                    // The header is marked unchanged and the unsaved-data warning is turned off,
                    // so closing the view after deletion raises no save prompt.
                    confirmationHeader.setUnchanged();
                    view.setWarnUnsavedData( false );
                    confirmationHeader.delete( true, true, com.infodesire.v20.archive.ArchiveManagerContainer.DEFAULT );
                    application.close( view );
                }
                catch (DatastoreException ex)
                {
                    application.log( ex );
                }
                catch (com.infodesire.v20.access.AccessException ex)
                {
                    application.handleException( ex );
                }
            }
            else if (e.getActionCommand().equals( "PrintConfirmation" ))
            {
                Project_PrintConfirmation.printConfirmation( view, confirmationHeader, false, "No grouping" );
            }
            else if (e.getActionCommand().equals( "DesignTemplate" ))
            {
                Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
                Project_PrintConfirmation.designTemplate( application, projectile, view );
            }
            else if (e.getActionCommand().equals( "PrintConfirmationSum" ))
            {
                Project_PrintConfirmation.printConfirmation( view, confirmationHeader, true, "No grouping" );
            }
            else if (e.getActionCommand().equals( "PrintOrderSheet" ))
            {
                Project_PrintConfirmation.printOrderSheet( confirmationHeader );
            }
            else if (actionCommand.equals( "RemoveLinkToOriginalOffer" ))
            {
                if (confirmationHeader.hasValue( "OriginalOffer" ))
                {
                    // A type-8 Value replaces the link, which removes the reference to the
                    // original offer.
                    confirmationHeader.setValue( "OriginalOffer", new Value( (byte) 8 ) );
                    confirmationHeader.save( true );
                }
            }
            else if (actionCommand.equals( "NewFromCancelledConfirmation" ))
            {
                // A copy needs a saved original, so state 1 is required. Only CANCELLED headers
                // may be copied; a missing or null status counts as NO_CONFIRMATION.
                if (confirmationHeader.getState() != 1)
                {
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application.getCaption(
                            "System", "Please save the Document before performing Actions with it" ), null ) );
                    return;
                }
                String status = ConfirmationStatus.NO_CONFIRMATION.toString();
                if (confirmationHeader.hasValue( "ConfirmationStatus" )
                    && !confirmationHeader.getValue( "ConfirmationStatus" ).isNull())
                {
                    status = confirmationHeader.stringValue( "ConfirmationStatus" );
                }
                if (!status.equals( ConfirmationStatus.CANCELLED.toString() ))
                {
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application.getCaption(
                            "Warning", "Action may only be performed for cancelled confirmations" ), null ) );
                    return;
                }
                
                // Create a new confirmation as a copy of this one and run its
                // AfterCreate action, which may apply client specific adjustments.
                Document newConfirmation = new Document( confirmationHeader, false, false );
                Value afterCreate = newConfirmation.getProperty( "AfterCreate" );
                // A failing AfterCreate action is reported, but the copy still proceeds.
                if (afterCreate != null)
                {
                    try
                    {
                        application.performDocumentAction( newConfirmation, afterCreate.stringValue() );
                    }
                    catch (Exception ex)
                    {
                        ExceptionFormatter.handle( application, ex );
                    }
                }
                // Number the copy, clear its lines and copy the values flagged
                // with CopyFromCancelledToNew, then save it.
                try
                {
                    // The copy gets new Confirmation and Description numbers, and its lines are
                    // emptied with a type-7 Value, because new line documents are created below
                    // instead of sharing the old ones.
                    newConfirmation.autoNumber( "Confirmation" );
                    newConfirmation.autoNumber( "Description" );
                    newConfirmation.setValue( "ConfirmationLines", new Value( (byte) 7 ) );
                    // The OriginalConfirmation link is only set when the template has that field.
                    // It points at the cancelled header the copy came from.
                    if (confirmationHeader.hasValue( "OriginalConfirmation" ))
                    {
                        newConfirmation.setValue( "OriginalConfirmation", new Value(
                            new DocumentLink( confirmationHeader ) ) );
                    }
                    // Only fields whose CopyFromCancelledToNew property is true are copied again
                    // after the copy constructor. This lets configuration decide which values
                    // carry over to the copy.
                    for (String name : confirmationHeader.names())
                    {
                        Value copyProperty = confirmationHeader.getProperty( name, "CopyFromCancelledToNew" );
                        if (copyProperty != null && copyProperty.booleanValue())
                        {
                            newConfirmation.setValue( name, confirmationHeader.getValue( name ) );
                        }
                    }
                    newConfirmation.save( true );
                }
                catch (DataNotFoundException ex)
                {
                    // ignore
                }
                catch (DatastoreException ex)
                {
                    application.handleException( ex );
                }
                // copyGroupingDocs returns two maps from old to new values. Index 0 holds
                // confirmation blocks and index 1 holds grouping positions; these are used to
                // repoint the copied lines.
                Map<Value, Value>[] groupings = GroupingPositionsUtils.copyGroupingDocs( confirmationHeader,
                    newConfirmation );
                Map<Value, Value> newConfirmationBlocks = groupings[0];
                Map<Value, Value> newConfirmationGroupingPositions = groupings[1];
                
                // Create the new lines as copies of the original ones
                ValueList confirmationLines = confirmationHeader.collectionValue( "ConfirmationLines" );
                for (int i = 0; i < confirmationLines.size(); i++)
                {
                    Value oldLineKey = new Value( confirmationLines.get( i ).documentLinkValue() );
                    DocumentLink link = oldLineKey.documentLinkValue();
                    link.setAccessControl( false );
                    Document oldLineDoc = null;
                    try
                    {
                        oldLineDoc = application.getDocument( link );
                    }
                    catch (DatastoreException ex)
                    {
                        application.handleException( ex );
                    }
                    catch (com.infodesire.v20.access.AccessException ex)
                    {
                        application.handleException( ex );
                    }
                    // Lines flagged CompConfirmationLine are not copied. A line that failed to
                    // load has already been reported and is skipped.
                    if (oldLineDoc != null && (!oldLineDoc.hasValue( "CompConfirmationLine" ) || !oldLineDoc.booleanValue( "CompConfirmationLine" )))
                    {
                        Document newConfirmationLine = new Document( oldLineDoc, false, false );
                        if (newConfirmationLine.hasValue( DocumentType.CONFIRMATION_BLOCK ))
                        {
                            // Block and grouping position are cleared before the first save, so
                            // the new line never points at the old header's groupings. They are
                            // set to the new ones after the save.
                            newConfirmationLine.setValue( DocumentType.CONFIRMATION_BLOCK, new Value( (byte) 8 ) );
                        }
                        if (newConfirmationLine.hasValue( DocumentType.CONFIRMATION_GROUPING_POSITION ))
                        {
                            newConfirmationLine.setValue( DocumentType.CONFIRMATION_GROUPING_POSITION, new Value(
                                (byte) 8 ) );
                        }
                        // Notifications are off while the link is set to the new header, so that
                        // assigning Confirmation causes no change events before the line is saved.
                        newConfirmationLine.setNotifyOn( false );
                        newConfirmationLine.setValue( "Confirmation", new Value( new DocumentLink( newConfirmation ) ) );
                        newConfirmationLine.setNotifyOn( true );
                        
                        try
                        {
                            newConfirmationLine.save( true );
                            // Transfer the amount data from the original line
                            newConfirmationLine.setValue( "AmountExternal", new Value( oldLineDoc.get( "AmountExternal" ) ) );
                            if (newConfirmationLine.hasValue( "OrderedEffort" ))
                            {
                                newConfirmationLine.setValue( "OrderedEffort", new Value(
                                    oldLineDoc.get( "OrderedEffort" ) ) );
                            }
                            if (newConfirmationLine.hasValue( DocumentType.CONFIRMATION_BLOCK ))
                            {
                                // An old block with no entry in the map gives null here, which
                                // leaves the new line without a block.
                                newConfirmationLine.setValue( DocumentType.CONFIRMATION_BLOCK,
                                    newConfirmationBlocks.get( oldLineDoc.getValue( DocumentType.CONFIRMATION_BLOCK ) ) );
                            }
                            if (newConfirmationLine.hasValue( DocumentType.CONFIRMATION_GROUPING_POSITION ))
                            {
                                newConfirmationLine.setValue( DocumentType.CONFIRMATION_GROUPING_POSITION,
                                    newConfirmationGroupingPositions.get( oldLineDoc.getValue( DocumentType.CONFIRMATION_GROUPING_POSITION ) ) );
                            }
                            for (String name : oldLineDoc.names())
                            {
                                Value copyProperty = oldLineDoc.getProperty( name, "CopyFromCancelledToNew" );
                                if (copyProperty != null && copyProperty.booleanValue())
                                {
                                    newConfirmationLine.setValue( name, oldLineDoc.getValue( name ) );
                                }
                            }
                            newConfirmationLine.save( true );
                        }
                        catch (DataNotFoundException ex)
                        {
                            // ignore
                        }
                        catch (DatastoreException ex)
                        {
                            application.handleException( ex );
                        }
                    }
                }
                
                // Reload and show the new confirmation header
                newConfirmation.reload();
                application.showDocument( newConfirmation );
            }
            else if (actionCommand.equals( "PrintGroupingDialog" ))
            {
                PrintOutUtils.showGroupingSelection( confirmationHeader, view, false, null );
            }
            else if (actionCommand.equals( "PrintGroupingDialog1667" ))
            {
                // This variant passes the additional byte 3 to the grouping selection.
                PrintOutUtils.showGroupingSelection( confirmationHeader, view, false, (byte) 3, null );
            }
            else if (actionCommand.equals( "AddTradeDiscountPositionConfirmation" ))
            {
                addTradeDiscountPositionConfirmation( view );
            }
            else if (actionCommand.equals( "AddAdditionalCostPosition" ))
            {
                addAdditionalCostPosition( view );
            }
            else if (actionCommand.equals( "AddTradeDiscountToAllPositionsConfirmation" ))
            {
                addTradeDiscountToAllPositionsConfirmation( view );
            }
            else if (actionCommand.equals( "NewInvoiceFromConfirmationHeader" ))
            {
                if (confirmationHeader.getState() != 1)
                {
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application.getCaption(
                            "System", "Please save the Document before performing Actions with it" ), null ) );
                    return;
                }
                Document newInvoice = ConfirmationUtils.createInvoiceHeaderFromConfirmationHeader( confirmationHeader );
                // The invoice header is saved before lines are created, so the lines can link to
                // it. It is saved again afterwards to store the totals from the lines.
                newInvoice.save( true, false );
                
                String msg = "";
                // The false argument distinguishes this call from the status-invoice variant
                // below, which passes true. Any warnings are joined with line breaks and shown
                // after the invoice opens.
                List<String> warnings = ConfirmationUtils.createInvoiceLinesFromConfirmationLines( confirmationHeader,
                    newInvoice, false );
                newInvoice.save( true, false );
                
                application.showDocument( newInvoice );
                if (!warnings.isEmpty())
                {
                    for (int i = 0; i < warnings.size(); i++)
                    {
                        msg = msg.concat( "\n" + warnings.get( i ) );
                    }
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, msg, null ) );
                }
            }
            else if (actionCommand.equals( "NewStateInvoiceFromConfirmation" ))
            {
                if (confirmationHeader.getState() != 1)
                {
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application.getCaption(
                            "System", "Please save the Document before performing Actions with it" ), null ) );
                    return;
                }
                Document newInvoice = ConfirmationUtils.createInvoiceHeaderFromConfirmationHeader( confirmationHeader );
                // A status invoice has BillingPeriod "Service" and is built with the true line
                // option.
                newInvoice.setValue( "BillingPeriod", new Value( "Service" ) );
                newInvoice.save( true, false );
                
                String msg = "";
                List<String> warnings = ConfirmationUtils.createInvoiceLinesFromConfirmationLines( confirmationHeader,
                    newInvoice, true );
                newInvoice.save( true, false );
                
                application.showDocument( newInvoice );
                if (!warnings.isEmpty())
                {
                    
                    for (int i = 0; i < warnings.size(); i++)
                    {
                        msg = msg.concat( "\n" + warnings.get( i ) );
                    }
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, msg, null ) );
                }
            }
            else if (actionCommand.equals( "GenerateInvoiceFromConfirmationHeader" ))
            {
                if (confirmationHeader.getState() != 1)
                {
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application.getCaption(
                            "System", "Please save the Document before performing Actions with it" ), null ) );
                    return;
                }
                Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
                // With the IncludeConfirmationByCreatingInvoice customization, the header is first
                // included through the IncludeConfirmation action. Headers without lines are
                // refused, because they cannot be included.
                if (projectile.getCustomization( "Projectile" ).hasValue( "IncludeConfirmationByCreatingInvoice" )
                    && projectile.getCustomization( "Projectile" ).booleanValue( "IncludeConfirmationByCreatingInvoice" ))
                {
                    ValueList confirmationLines = confirmationHeader.collectionValue( "ConfirmationLines" );
                    if (confirmationLines.size() < 1)
                    {
                        com.infodesire.v20.locale.LocalizedString locMessage = new com.infodesire.v20.locale.LocalizedString(
                            "Error", "Confirmations without lines cannot be included" );
                        String message = locMessage.toString( application.getLanguage() );
                        view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 2, message, null ) );
                        return;
                    }
                    application.performViewAction( view, "actionEvent:IncludeConfirmation" );
                }
                // This invoice header is shown but not saved; its BillingPeriod is AmountInvoice.
                Document newInvoice = ConfirmationUtils.createInvoiceHeaderFromConfirmationHeader( confirmationHeader );
                newInvoice.setValue( "BillingPeriod", "AmountInvoice" );
                application.showDocument( newInvoice );
            }
            else if (e.getActionCommand().equals( "ResetConfirmationStatus" ))
            {
                try
                {
                    confirmationHeader.setValue( "ConfirmationStatus",
                        new Value( ConfirmationStatus.NO_CONFIRMATION.toString() ) );
                    confirmationHeader.save( true );
                    confirmationHeader.rightsChanged();
                    // Lines get rightsChanged only when the view shows ConfirmationLines as an
                    // edit list with at least one entry. Otherwise the step is skipped and only
                    // the header is reset.
                    boolean skipPositions = false;
                    if (view != null)
                    {
                        ViewComponent c = view.get( "ConfirmationLines" );
                        if (c == null)
                        {
                            skipPositions = true;
                        }
                        else
                        {
                            if (c instanceof ParentComponent)
                            {
                                View subView = ((ParentComponent) c).getSubView();
                                if (!(subView instanceof EditListView))
                                {
                                    skipPositions = true;
                                }
                                else
                                {
                                    EditListView listView = (EditListView) subView;
                                    if (listView.size() < 1)
                                    {
                                        skipPositions = true;
                                    }
                                    if (!skipPositions)
                                    {
                                        for (int i = 0; i < listView.size(); i++)
                                        {
                                            try
                                            {
                                                Document line = ((EditListView) subView).getDocument( i );
                                                line.rightsChanged();
                                            }
                                            catch (DatastoreException ex)
                                            {
                                                application.log( ex );
                                            }
                                            catch (com.infodesire.v20.access.AccessException ex)
                                            {
                                                application.log( ex );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (DatastoreException ex)
                {
                    application.handleException( ex );
                }
            }
            else if (e.getActionCommand().equals( "ChangeConfirmation" ))
            {
                // A transient dialog document collects the line changes. Typed empty values define
                // each input field, and the hidden ConfirmationHeader tells the listener which
                // header to update.
                Document dialogData = new Document( application );
                dialogData.addValue( "ConfirmationHeader", new Value( confirmationHeader.createDocumentLink() ), false );
                dialogData.setProperty( "ConfirmationHeader", "Visible", new Value( "0" ) );
                dialogData.addValue( "ConfirmationLine", new Value( (byte) 8 ), false );
                dialogData.setProperty( "ConfirmationLine", "Query", new Value( "ConfirmationLinesDialog" ) );
                dialogData.setProperty( "ConfirmationLine", "AllowedDocumentType", new Value( "ConfirmationLine" ) );
                dialogData.addValue( "CustomerPosition", new Value( (byte) 0 ), false );
                dialogData.addValue( "Description", new Value( (byte) 0 ), false );
                dialogData.addValue( "ConfirmationDate", new Value( (byte) 4 ), false );
                dialogData.addValue( "IncomingOrder", new Value( (byte) 4 ), false );
                dialogData.addValue( "OrderIntervalBegin", new Value( (byte) 4 ), false );
                dialogData.addValue( "OrderIntervalEnd", new Value( (byte) 4 ), false );
                dialogData.addValue( "AmountExternal", new Value( (byte) 2 ), false );
                dialogData.setProperty( "AmountExternal", "SubType", new Value( "MONEY" ) );
                dialogData.addValue( "Hours", new Value( (byte) 2 ), false );
                dialogData.setProperty( "Hours", "SubType", new Value( "DURATION" ) );
                
                SimpleInputDialog dialog = new SimpleInputDialog( "", dialogData, new ExtendedActionListener()
                {
                    
                    public void actionPerformed( java.awt.event.ActionEvent actionEvent )
                        throws Exception
                    {
                        View view = (View) actionEvent.getSource();
                        Document data = view.getDocument();
                        com.infodesire.v20.application.Application application = data.getApplication();
                        if (actionEvent.getActionCommand().equals( "OK" ))
                        {
                            // Without a selected line, OK does nothing and the dialog stays open.
                            if (!data.getValue( "ConfirmationLine" ).isNull())
                            {
                                Document confirmationHeader = application.load(
                                    data.documentLinkValue( "ConfirmationHeader" ) );
                                Document confirmationLine = application.load(
                                    data.getValue( "ConfirmationLine" ).documentLinkValue() );
                                if (!data.getValue( "CustomerPosition" ).isNull())
                                {
                                    confirmationLine.setValue( "CustomerPosition", data.getValue( "CustomerPosition" ) );
                                }
                                if (!data.getValue( "Description" ).isNull())
                                {
                                    confirmationLine.setValue( "Description", data.getValue( "Description" ) );
                                }
                                if (!data.getValue( "ConfirmationDate" ).isNull())
                                {
                                    confirmationLine.setValue( "ConfirmationDate", data.getValue( "ConfirmationDate" ) );
                                }
                                // IncomingOrder and the interval dates are only written when the
                                // line's template has those fields.
                                if (!data.getValue( "IncomingOrder" ).isNull() && confirmationLine.hasValue( "IncomingOrder" ))
                                {
                                    confirmationLine.setValue( "IncomingOrder", data.getValue( "IncomingOrder" ) );
                                }
                                if (!data.getValue( "OrderIntervalBegin" ).isNull() && confirmationLine.hasValue( "OrderIntervalBegin" ))
                                {
                                    confirmationLine.setValue( "OrderIntervalBegin", data.getValue(
                                        "OrderIntervalBegin" ) );
                                }
                                if (!data.getValue( "OrderIntervalEnd" ).isNull() && confirmationLine.hasValue( "OrderIntervalEnd" ))
                                {
                                    confirmationLine.setValue( "OrderIntervalEnd", data.getValue(
                                        "OrderIntervalEnd" ) );
                                }
                                if (!data.getValue( "AmountExternal" ).isNull())
                                {
                                    // If nothing has been invoiced on the line yet, the amount can
                                    // change freely and the old value is kept as AmountOriginal.
                                    // Header totals are not touched in that case.
                                    if (confirmationLine.getValue( "InvoiceAmount" ).isNull())
                                    {
                                        confirmationLine.setValue( "AmountOriginal",
                                            confirmationLine.getValue( "AmountExternal" ) );
                                        confirmationLine.setValue( "AmountExternal", data.getValue( "AmountExternal" ) );
                                    }
                                    else
                                    {
                                        // Once invoiced, the new amount must be at least
                                        // InvoiceAmount. Example: invoiced 400, old 1000, new 800;
                                        // the header Amount goes down by 200 and the line
                                        // RemainingAmount becomes 400.
                                        if (confirmationLine.doubleValue( "InvoiceAmount" ) <= data.doubleValue(
                                            "AmountExternal" ))
                                        {
                                            confirmationLine.setValue( "AmountOriginal",
                                                confirmationLine.getValue( "AmountExternal" ) );
                                            confirmationLine.setValue( "AmountExternal",
                                                data.getValue( "AmountExternal" ) );
                                            double confirmationAmount = confirmationHeader.doubleValue( "Amount" )
                                                - confirmationLine.doubleValue( "AmountOriginal" )
                                                + confirmationLine.doubleValue( "AmountExternal" );
                                            confirmationHeader.setValue( "Amount", confirmationAmount );
                                            double remainingLineAmount = confirmationLine.getValue( "AmountExternal" ).doubleValue()
                                                - confirmationLine.getValue( "InvoiceAmount" ).doubleValue();
                                            confirmationLine.setValue( "RemainingAmount", remainingLineAmount );
                                            double remainingAmount = confirmationHeader.doubleValue( "Amount" )
                                                - confirmationHeader.doubleValue( "InvoiceAmount" );
                                            confirmationHeader.setValue( "RemainingAmount", remainingAmount );
                                            Double vat = application.getDocument(
                                                confirmationHeader.getValue( "ValueAddedTax" ).documentLinkValue() ).getValue(
                                                "TaxAmount" ).doubleValue();
                                            // The remaining gross amount uses the tax rate as a
                                            // percentage. Example: 400 remaining at 19 gives 476.
                                            double remainingTotal = remainingAmount * (100 + vat) / 100;
                                            confirmationHeader.setValue( "RemainingTotal", remainingTotal );
                                        }
                                        else
                                        {
                                            String message = application.getCaption( "Error",
                                                "Confirmation amount must be greater than invioce amount" );
                                            view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 2,
                                                message, null ) );
                                            // A too-small amount stops without saving, and the
                                            // dialog stays open for correction.
                                            return;
                                        }
                                    }
                                }
                                if (!data.getValue( "Hours" ).isNull())
                                {
                                    confirmationLine.setValue( "Hours", data.getValue( "Hours" ) );
                                }
                                // The line is saved before the header. The project assessment
                                // refresh follows, and any failure there is only logged.
                                confirmationLine.save( false );
                                confirmationHeader.save( false );
                                application.close( view );
                                try
                                {
                                    Document project = confirmationHeader.followLink( "Project", false );
                                    if (project != null)
                                    {
                                        Project.updateAssessmentData( project, application );
                                    }
                                }
                                catch (Exception ex)
                                {
                                    application.log( ex );
                                }
                            }
                        }
                        else
                        {
                            application.close( view );
                        }
                    }
                } );
                application.show( dialog );
            }
            else if (e.getActionCommand().equals( "AddNewConfirmation" ))
            {
                Document dialogData = new Document( application );
                dialogData.addValue( "ConfirmationHeader", new Value( confirmationHeader.createDocumentLink() ), false );
                dialogData.setProperty( "ConfirmationHeader", "Visible", new Value( "0" ) );
                
                DocumentTemplate confLineTemplate = application.getTemplate( "ConfirmationLine" );
                
                dialogData.addValue( "NewConfirmationDate", new Value( (byte) 4 ), false );
                dialogData.addValue( "NewIncomingOrder", new Value( (byte) 4 ), false );
                // A throwaway line linked to the header is created only to take its default
                // CustomerPosition as the dialog's start value; it is never saved.
                if (confLineTemplate.hasValue( "CustomerPosition" ))
                {
                    Document newConfirmationLine = application.createDocument( "ConfirmationLine" );
                    newConfirmationLine.setValue( "Confirmation", confirmationHeader.createDocumentLink() );
                    dialogData.addValue( "CustomerPosition",
                        newConfirmationLine.stringValue( "CustomerPosition" ), false );
                }
                if (confLineTemplate.hasValue( "NumberCustomer" ))
                {
                    dialogData.addValue( "NumberCustomer", new Value( (byte) 0 ), false );
                }
                dialogData.addValue( "NewDescription", new Value( (byte) 0 ), false );
                dialogData.setProperty( "NewDescription", "Size", new Value( "255" ) );
                dialogData.setProperty( "NewDescription", "TextColumns", new Value( "40" ) );
                dialogData.setProperty( "NewDescription", "Null", new Value( "0" ) );
                dialogData.addValue( "NewHours", new Value( (byte) 2 ), false );
                dialogData.setProperty( "NewHours", "SubType", new Value( "DURATION" ) );
                dialogData.setProperty( "NewHours", "Precision", new Value( "2" ) );
                dialogData.addValue( "NewAmountExternal", new Value( (byte) 2 ), false );
                dialogData.setProperty( "NewAmountExternal", "SubType", new Value( "MONEY" ) );
                dialogData.addValue( "NewAmountInternal", new Value( (byte) 2 ), false );
                dialogData.setProperty( "NewAmountInternal", "SubType", new Value( "MONEY" ) );
                dialogData.addValue( "NewCost", new Value( (byte) 8 ), false );
                dialogData.setProperty( "NewCost", "Collection", new Value( "ProjectCosts" ) );
                dialogData.setProperty( "NewCost", "Null", new Value( "0" ) );
                dialogData.addValue( "NewNote", new Value( (byte) 0 ), false );
                dialogData.setProperty( "NewNote", "Size", new Value( "255" ) );
                if (confLineTemplate.hasValue( "TypeCommision" ))
                {
                    dialogData.addValue( "TypeCommision", new Value( (byte) 0 ), false );
                    dialogData.setProperty( "TypeCommision", "Size", new Value( "50" ) );
                    dialogData.setProperty( "TypeCommision", "Collection", new Value( "TypeCommision" ) );
                    // The commission type is filled in from the project linked to the header.
                    dialogData.setValue( "TypeCommision", confirmationHeader.getLinkedValue( null,
                        "Project.TypeCommision", false ) );
                }
                
                SimpleInputDialog dialog = new SimpleInputDialog( "", dialogData, new ExtendedActionListener()
                {
                    
                    public void actionPerformed( java.awt.event.ActionEvent actionEvent )
                        throws Exception
                    {
                        View view = (View) actionEvent.getSource();
                        Document data = view.getDocument();
                        com.infodesire.v20.application.Application application = data.getApplication();
                        if (actionEvent.getActionCommand().equals( "OK" ))
                        {
                            // Description, external amount and cost are required. Without them the
                            // dialog stays open with an error.
                            if (data.getValue( "NewDescription" ).isNull() || data.getValue( "NewAmountExternal" ).isNull() || data.getValue( "NewCost" ).isNull())
                            {
                                String message = application.getCaption( "Error",
                                    "NewDescription, NewAmountExternal and NewCost must be filled" );
                                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 2, message, null ) );
                                return;
                            }
                            Document newConfirmationLine = application.createDocument( "ConfirmationLine" );
                            newConfirmationLine.setValue( "Confirmation", data.getValue( "ConfirmationHeader" ) );
                            newConfirmationLine.setValue( "ConfirmationDate", data.getValue( "NewConfirmationDate" ) );
                            if (newConfirmationLine.hasValue( "IncomingOrder" ))
                            {
                                newConfirmationLine.setValue( "IncomingOrder", data.getValue( "NewIncomingOrder" ) );
                            }
                            newConfirmationLine.setValue( "Description", data.getValue( "NewDescription" ) );
                            if (data.hasValue( "CustomerPosition" )
                                && (!data.getValue( "CustomerPosition" ).isNull()))
                            {
                                newConfirmationLine.setValue( "CustomerPosition",
                                    data.getValue( "CustomerPosition" ) );
                            }
                            if (data.hasValue( "NumberCustomer" ) && !data.getValue( "NumberCustomer" ).isNull())
                            {
                                newConfirmationLine.setValue( "NumberCustomer", data.getValue( "NumberCustomer" ) );
                            }
                            newConfirmationLine.setValue( "Hours", data.getValue( "NewHours" ) );
                            newConfirmationLine.setValue( "AmountExternal", data.getValue( "NewAmountExternal" ) );
                            newConfirmationLine.setValue( "AmountInternal", data.getValue( "NewAmountInternal" ) );
                            newConfirmationLine.setValue( "Cost", data.getValue( "NewCost" ) );
                            newConfirmationLine.setValue( "Note", data.getValue( "NewNote" ) );
                            if (data.hasValue( "TypeCommision" ))
                            {
                                newConfirmationLine.setValue( "TypeCommision", data.getValue( "TypeCommision" ) );
                            }
                            newConfirmationLine.save( false );
                            application.close( view );
                            application.showDocument( newConfirmationLine );
                            try
                            {
                                Document confirmationHeader = data.followLink( "ConfirmationHeader", false );
                                Document project = confirmationHeader.followLink( "Project", false );
                                if (project != null)
                                {
                                    Project.updateAssessmentData( project, application );
                                }
                            }
                            catch (Exception ex)
                            {
                                application.log( ex );
                            }
                        }
                        else
                        {
                            application.close( view );
                        }
                    }
                } );
                application.show( dialog );
            }
            else if (e.getActionCommand().equals( "SetFlatRateFeeYes" ))
            {
                Document project = confirmationHeader.followLink( "Project", false );
                CollectionDocument result = new CollectionDocument( application );
                CollectionDocument subProjects = HOAIUtils.getWorkStages( project, false, false );
                double fee = 0;
                subProjects.addDocument( project );
                // This repeats the sum from feeCalculationAmountDialog, but decides on the current
                // confirmation's own amount by its status rather than by a flag. A header that is
                // not CANCELLED contributes its Amount; a cancelled one contributes nothing.
                if (!confirmationHeader.getValue( "ConfirmationStatus" ).equals(
                    new Value( ConfirmationStatus.CANCELLED.toString() ) ))
                {
                    fee = confirmationHeader.doubleValue( "Amount" );
                }
                for (Document subProject : subProjects)
                {
                    Query query = Query.create( false, "ConfirmationHeader" );
                    query.addQueryExpression( new QueryExpression( "ConfirmationStatus",
                        (byte) 0, new Value( ConfirmationStatus.BILLED.toString() ) ) );
                    query.addQueryExpression( new QueryExpression( "Project", (byte) 0,
                        new Value( subProject.createDocumentLink() ) ) );
                    result.add( application.perform( query ), false );
                }
                // Removing the header here keeps its Amount from being counted twice when it is
                // itself stored as BILLED.
                result.removeDocument( confirmationHeader );
                for (Document resultDoc : result)
                {
                    fee += resultDoc.doubleValue( "Amount" );
                }
                // The value written here must match the fee shown in the question, so both
                // summations have to stay in step.
                project.setValue( "FeeCalculationAmount", fee );
                project.save( true, false );
            }
            else if (e.getActionCommand().equals( "ChangeOrderNumber" ))
            {
                LocalizedString message = Phrase.pleaseEnter( Loc.name( "OrderNumber" ) );
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 3, message
                    .toString( application.getLanguage() ), "actionEvent:SetOrderNumber" ) );
            }
            else if (e.getActionCommand().equals( "SetOrderNumber" ))
            {
                confirmationHeader.setValue( "OrderNumber", view.getDialogValue() );
                confirmationHeader.save( false );
                // The order number is also written to the project unless this header is cancelled,
                // so a cancelled header no longer drives the project's order number.
                String status = confirmationHeader.stringValue( "ConfirmationStatus" );
                if (!ConfirmationStatus.CANCELLED.toString().equals( status ))
                {
                    Document project = confirmationHeader.followLink( "Project" );
                    if (project != null)
                    {
                        project.setValue( "OrderNumber", view.getDialogValue() );
                        project.save( false );
                    }
                }
            }
            else if (e.getActionCommand().equals( "AdjustConfirmation" )
                || e.getActionCommand().equals( "ResetBilledConfirmation" ))
            {
                if (confirmationHeader.getState() != 1)
                {
                    view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, application.getCaption(
                            "System", "Please save the Document before performing Actions with it" ), null ) );
                    return;
                }
                
                String status = "";
                if (confirmationHeader.hasValue( "ConfirmationStatus" ))
                {
                    
                    if (!confirmationHeader.getValue( "ConfirmationStatus" ).isNull())
                    {
                        status = confirmationHeader.stringValue( "ConfirmationStatus" );
                    }
                    
                    // Only BILLED headers are reset; a missing or null status counts as empty and
                    // is refused. After a reset, the confirmation action of OfferHeader is created
                    // again.
                    if (!status.equals( ConfirmationStatus.BILLED.toString() ))
                    {
                        String message = application.getCaption( "Warning",
                            "Only included confirmation headers may be reset." );
                        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
                    }
                    else
                    {
                        try
                        {
                            confirmationHeader.setValue( "ConfirmationStatus",
                                new Value( ConfirmationStatus.NO_CONFIRMATION.toString() ) );
                            confirmationHeader.save( true );
                            confirmationHeader.rightsChanged();
                            OfferHeader.createConfirmationAction( confirmationHeader );
                        }
                        catch (DatastoreException ex)
                        {
                            application.log( ex );
                        }
                        BillingUtils.rightsChangePositions( view, "ConfirmationLines" );
                    }
                    
                    // Budgets, source flags and order data are updated whenever the status field
                    // exists, including after the warning case.
                    ConfirmationUtils.updateBudget( confirmationHeader );
                    ValueList confirmationLines = confirmationHeader.collectionValue( "ConfirmationLines" );
                    if (confirmationLines.size() > 0)
                    {
                        ConfirmationUtils.setCommissionedInSource( application, confirmationLines, false );
                    }
                    ConfirmationUtils.updateOrderData( confirmationHeader, true );
                }
                if (!confirmationHeader.getValue( "Project" ).isNull())
                {
                    try
                    {
                        Document projectDoc = confirmationHeader.followLink( "Project", false );
                        if (projectDoc != null && projectDoc.hasValue( "OrderConfirmationTracked" ))
                        {
                            projectDoc.recalculateFigure( "OrderConfirmationTracked",
                                new com.infodesire.v20.figures.FigureAgeDefinition( 0.0 ), false, true, true );
                        }
                    }
                    catch (DatastoreException ex)
                    {
                        application.log( ex );
                    }
                }
            }
        }
        else
        {
            CollectedMessages colMessages = null;
            if (e.getActionCommand().equals( "IncludeConfirmation" ))
            {
                // Including sets the status BILLED and signing sets SIGNED. Errors are gathered in
                // colMessages and shown as a log at the end.
                colMessages = ConfirmationUtils.includeConfirmation( confirmationHeader, ConfirmationStatus.BILLED );
                if (application.hasModule( HOAIModule.MODULE_NAME ) && J.notNull( confirmationHeader.getValue( "Project" ) ))
                {
                    
                    Document project = confirmationHeader.followLink( "Project", false );
                    if (HOAIUtils.isScopeOfServiceProject( application, project ))
                    {
                        feeCalculationAmountDialog( application, view, project, confirmationHeader, true );
                    }
                }
                // Lock and unlock all positions, so that the edit view can
                // adapt these changes
                BillingUtils.rightsChangePositions( view, "ConfirmationLines" );
            }
            else if (e.getActionCommand().equals( "SetSigned" ))
            {
                colMessages = ConfirmationUtils.includeConfirmation( confirmationHeader, ConfirmationStatus.SIGNED );
                // Lock and unlock all positions, so that the edit view can
                // adapt these changes
                BillingUtils.rightsChangePositions( view, "ConfirmationLines" );
            }
            else
            // IncludeConfirmationWorkflow
            {
                // The workflow only starts when isIncludeable reports no errors. The confirmation
                // goes to the workflow as an unlinked link under the key "confirmation".
                colMessages = ConfirmationUtils.isIncludeable( confirmationHeader );
                
                if (!colMessages.hasErrors())
                {
                    
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put( "confirmation", confirmationHeader.createDocumentLink().unlink() );
                    
                    WorkflowStarting workflowStarting = (WorkflowStarting) application.getComponentOfType( WorkflowStarting.class );
                    WorkflowConfigRealm workflowConfigRealm = (WorkflowConfigRealm) application.getComponentOfType( WorkflowConfigRealm.class );
                    WorkflowConfigVerifier verifier = new WorkflowConfigVerifierImpl( confirmationHeader, args );
                    
                    // The confirmation workflow is looked up per client, and the verifier gets the
                    // header and arguments for the check.
                    WorkflowConfig workflowConfig = (WorkflowConfig) workflowConfigRealm.find(
                        application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG,
                        ProjectileWorkflow.Type.ConfirmationWorkflow.name(), verifier );
                    
                    AbstractAfterWorkflowStart afterStart = new AbstractAfterWorkflowStart( application,
                        confirmationHeader )
                    {
                        
                        @Override
                        public void wasStarted()
                        {
                            
                            Document project = null;
                            try
                            {
                                if (!document.get( "Project" ).isNull())
                                {
                                    DocumentLink link = document.documentLinkValue( "Project" );
                                    // The project is read without access control, so the state
                                    // change works even when the user cannot see the project.
                                    link.setAccessControl( false );
                                    project = application.getDocument( link, true );
                                }
                            }
                            catch (AccessException ex)
                            {
                                application.handleException( ex );
                            }
                            catch (DataNotFoundException ex)
                            {
                                application.handleException( ex );
                            }
                            
                            if (project != null)
                            {
                                
                                ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );
                                Collection passiveStates = projectWorkflowConfig.getPassiveStates();
                                Value active = project.getValue( "Active" );
                                ConfirmationStatus confirmationStatus = null;
                                try
                                {
                                    confirmationStatus = ConfirmationStatus.forName( document.stringValue(
                                        "ConfirmationStatus" ) );
                                }
                                catch (ClassNotFoundException ex)
                                {
                                }
                                // After the workflow starts, a project that is not passive moves
                                // to CONFIRMATION_CLEARING, unless the confirmation is already
                                // BILLED. An unknown status name leaves confirmationStatus null,
                                // and the state still changes.
                                if (!passiveStates.contains( active )
                                    && confirmationStatus != ConfirmationStatus.BILLED)
                                {
                                    ProjectStateChangeReply pcr = ProjectUtils.changeState( project,
                                        ProjectActivity.CONFIRMATION_CLEARING,
                                        ProjectActivity.CONFIRMATION_CLEARING.getName(), true, true, new Value(
                                            (byte) 0 ) );
                                    if (!pcr.ok)
                                    {
                                    }
                                }
                            }
                        }
                    };
                    
                    workflowStarting.startWorkflow( application, workflowConfig, args, afterStart );
                }
            }
            
            if (colMessages.hasErrors())
            {
                view.showLog( colMessages.getLog() );
            }
        }
        // The base class handling runs after every command that did not return early.
        super.actionPerformed( e );
    }
    
    /**
     * Sums the Amount of all BILLED confirmation headers of the project and its work stages. For a
     * flat-rate project whose stored FeeCalculationAmount differs, it asks whether to change it.
     * Example: stored 10000, billed others 6000, this one 5000 with include set gives 11000, and
     * the question offers a change from 10000 to 11000. A Yes answer arrives as SetFlatRateFeeYes.
     */
    private void feeCalculationAmountDialog( com.infodesire.v20.application.Application application, View view,
        Document project, Document confirmationHeader, boolean include )
    {
        
        CollectionDocument result = new CollectionDocument( application );
        CollectionDocument subProjects = HOAIUtils.getWorkStages( project, false, false );
        double fee = 0;
        // The main project is added to its work stages, so the billed confirmations of the project
        // itself are summed along with those of every stage.
        subProjects.addDocument( project );
        // With include set, the current confirmation's Amount is added up front, because it is
        // just being billed and may not yet be found by the BILLED query. On cancel, include is
        // false and the amount is left out.
        if (include)
        {
            fee = confirmationHeader.doubleValue( "Amount" );
        }
        for (Document subProject : subProjects)
        {
            Query query = Query.create( false, "ConfirmationHeader" );
            query.addQueryExpression( new QueryExpression( "ConfirmationStatus",
                (byte) 0, new Value( ConfirmationStatus.BILLED.toString() ) ) );
            query.addQueryExpression( new QueryExpression( "Project", (byte) 0,
                new Value( subProject.createDocumentLink() ) ) );
            result.add( application.perform( query ), false );
        }
        // The confirmation being handled is removed from the query result so that its own Amount
        // is counted once, through the include flag, rather than a second time if it is already
        // stored as billed.
        result.removeDocument( confirmationHeader );
        for (Document resultDoc : result)
        {
            fee += resultDoc.doubleValue( "Amount" );
        }
        if (project.booleanValue( "FlatRateFee" ))
        {
            double feeCalculationAmount = project.doubleValue( "FeeCalculationAmount" );
            // The dialog only appears when the recomputed total differs exactly from the stored
            // FeeCalculationAmount; doubles are compared directly, so any rounding difference also
            // triggers the question.
            if (fee != feeCalculationAmount)
            {
                
                Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
                NumberFormat userNumberFormat = NumberFormat.getNumberInstance( application.getLocale() );
                int printPrecision = projectile.getDefaultCurrency().getPrecision();
                String printCurrenry = projectile.getDefaultCurrency().getPrintConstant();
                String feeAmountReplacement = StringUtils.printPrecision( feeCalculationAmount, printPrecision, null,
                    userNumberFormat )
                    + " " + printCurrenry;
                String feeReplacement = StringUtils.printPrecision( fee, printPrecision, null, userNumberFormat ) + " "
                    + printCurrenry;
                String message = new LocalizedString(
                    "HOAI",
                    "Should the fixed price in the project from $0 to $1 be changed ?",
                    feeAmountReplacement,
                    feeReplacement ).toString( application.getLanguage() );
                view.showDialog( new ViewDialog( (byte) 4, message, "actionEvent:SetFlatRateFee",
                    ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions( application ) ) );
            }
        }
    }
    
    private void addTradeDiscountPositionConfirmation( View view )
    {
        if (checkSaved( view ))
        {
            addPosition( "TradeDiscount", view );
        }
    }
    
    private void addAdditionalCostPosition( View view )
    {
        if (checkSaved( view ))
        {
            addPosition( "AdditionalCost", view );
        }
    }
    
    private void addTradeDiscountToAllPositionsConfirmation( View view )
    {
        if (checkSaved( view ))
        {
            Application application = view.getApplication();
            Document confirmationHeader = view.getDocument();
            String confirmationStatus = getConfirmationStatus( confirmationHeader );
            if (!confirmationStatus.equals( ConfirmationStatus.NO_CONFIRMATION.toString() ))
            {
                String message = application.getCaption( "Warning",
                    "Included or cancelled confirmations may not be modified" );
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, message, null ) );
            }
            else
            {
                InvoiceHeader.addTradeDiscoutToAllPositions( confirmationHeader );
            }
        }
    }
    
    private void addPosition( String type, View view )
    {
        Application application = view.getApplication();
        Document confirmationHeader = view.getDocument();
        String confirmationStatus = getConfirmationStatus( confirmationHeader );
        if (!confirmationStatus.equals( ConfirmationStatus.NO_CONFIRMATION.toString() ))
        {
            String message = application.getCaption( "Warning",
                "Included or cancelled confirmations may not be modified" );
            view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, message, null ) );
        }
        else
        {
            boolean ok = true;
            if (!confirmationHeader.getValue( "Project" ).isNull())
            {
                Document project = null;
                try
                {
                    DocumentLink link = confirmationHeader.getValue( "Project" ).documentLinkValue();
                    link.setAccessControl( false );
                    project = application.getDocument( link );
                }
                catch (DataNotFoundException ex)
                {
                    application.log( ex );
                }
                catch (AccessException ex)
                {
                }
                
                // When the project could not be loaded, project is null here.
                if (!project.booleanValue( "External" ))
                {
                    ok = false;
                }
                if (project.getValue( "Customer" ).isNull())
                {
                    ok = false;
                }
            }
            else
            {
                // Discount and cost positions need a linked external project with a customer.
                ok = false;
            }
            if (ok)
            {
                
                if (type.equals( "TradeDiscount" ))
                {
                    InvoiceHeader.createTradeDiscountPosition( confirmationHeader, true );
                }
                else if (type.equals( "AdditionalCost" ))
                {
                    InvoiceHeader.createAdditionalCostPosition( confirmationHeader );
                }
                else
                {
                    // This branch is reached by no type passed within this class. It derives
                    // rebate from the header's TradeDiscount percentage: positive gives false,
                    // negative gives true, and zero creates nothing.
                    String percentageField = "TradeDiscount";
                    if (confirmationHeader.hasValue( percentageField ))
                    {
                        boolean rebate = true;
                        double percentage = confirmationHeader.doubleValue( percentageField );
                        if (percentage != 0)
                        {
                            if (percentage > 0)
                            {
                                rebate = false;
                            }
                            InvoiceHeader.createTradeDiscountPosition( confirmationHeader, rebate, true,
                                percentageField );
                        }
                    }
                }
            }
            else
            {
                String message = application.getCaption( "Error",
                    "Discount positions may only be created for when projects are external and a customer exist" );
                view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, message, null ) );
            }
        }
    }
    
    public void confirmationEditDialogue( ActionEvent actionEvent, View view )
        throws Exception
    {
        Document confirmationHeader = view.getDocument();
        confirmationEditDialogue( confirmationHeader, view );
    }
    
    public void includeProcesses( ActionEvent actionEvent, View view )
        throws ApplicationException, DatastoreException
    {
        if (checkIncludePossible( view ))
        {
            Application application = view.getApplication();
            Document confirmationHeader = view.getDocument();
            try {
                application.show(
                    new IncludeProcessesView( application, confirmationHeader ) );
            }
            catch (Exception ex) {
                application.log( ex );
            }
        }
    }
    
    /**
     * Checks that the header is saved and in an includeable status, and warns the user when it is
     * not.
     */
    private boolean checkIncludePossible( View view )
    {
        if (!checkSaved( view ))
        {
            return false;
        }
        Application application = view.getApplication();
        Document confirmationHeader = view.getDocument();
        String confirmationStatus = getConfirmationStatus( confirmationHeader );
        if (!ConfirmationStatus.isIncludeable( confirmationStatus ))
        {
            String message = application.getCaption( "Warning",
                "Included or cancelled documents may not be modified" );
            view.showDialog( new com.infodesire.v20.gui.ViewDialog( (byte) 1, message, null ) );
            return false;
        }
        return true;
    }
    
    private String getConfirmationStatus( Document confirmationHeader )
    {
        String confirmationStatus = "";
        confirmationStatus = confirmationHeader.stringValue( "ConfirmationStatus" );
        // A null status counts as NO_CONFIRMATION, so new headers allow changes.
        if (confirmationStatus == null)
        {
            confirmationStatus = ConfirmationStatus.NO_CONFIRMATION.toString();
        }
        return confirmationStatus;
    }
    
    private void confirmationEditDialogue( Document confirmationHeader, View view )
    {
        com.infodesire.v20.application.Application application = confirmationHeader.getApplication();
        Document dialogData = new Document( application );
        dialogData.setType( "EditConfirmation" );
        try
        {
            dialogData.addValue( "Customer", confirmationHeader.get( "Customer" ), false );
            dialogData.setProperty( "Customer", "Visible", new Value( "0" ) );
            
            dialogData.addValue( "Project", confirmationHeader.get( "Project" ), false );
            dialogData.setProperty( "Project", "Visible", new Value( "0" ) );
            
            dialogData.addValue( "ERPConfirmationNumber", confirmationHeader.get( "ERPConfirmationNumber" ), false );
            
            dialogData.addValue( "ServiceContract", confirmationHeader.get( "ServiceContract" ), false );
            dialogData.setProperty( "ServiceContract", "ShowNew", new Value( "0" ) );
            dialogData.setProperty( "ServiceContract", "ShowRemove", new Value( "0" ) );
            dialogData.setProperty( "ServiceContract", "Query", confirmationHeader.getProperty( "ServiceContract",
                "Query" ) );
            dialogData.setProperty( "ServiceContract", "AllowedDocumentType", confirmationHeader.getProperty(
                "ServiceContract", "AllowedDocumentType" ) );
            
            dialogData.addValue( "CustomerBudget", confirmationHeader.get( "CustomerBudget" ), false );
            dialogData.setProperty( "CustomerBudget", "ShowNew", new Value( "0" ) );
            dialogData.setProperty( "CustomerBudget", "ShowRemove", new Value( "0" ) );
            dialogData.setProperty( "CustomerBudget", "Query", confirmationHeader.getProperty( "CustomerBudget",
                "Query" ) );
            dialogData.setProperty( "CustomerBudget", "AllowedDocumentType", confirmationHeader.getProperty(
                "CustomerBudget", "AllowedDocumentType" ) );
            
            dialogData.addValue( "Note", confirmationHeader.get( "Note" ), false );
            dialogData.setProperty( "Note", "Size", new Value( 1000 ) );
            dialogData.setProperty( "Note", "Caption", confirmationHeader.getProperty( "Note", "Caption" ) );
            dialogData.setProperty( "Note", "HtmlEditor", new Value( "0" ) );
            
            dialogData.addValue( "Employee", confirmationHeader.get( "Employee" ), false );
            dialogData.setProperty( "Employee", "ShowNew", new Value( "0" ) );
            dialogData.setProperty( "Employee", "ShowRemove", new Value( "0" ) );
            dialogData.setProperty( "Employee", "Query", confirmationHeader.getProperty( "Employee", "Query" ) );
            dialogData.setProperty( "Employee", "AllowedDocumentType", confirmationHeader.getProperty( "Employee",
                "AllowedDocumentType" ) );
            dialogData.setProperty( "Employee", "Caption", confirmationHeader.getProperty( "Employee", "Caption" ) );
            
            dialogData.addValue( "OrderNumber", confirmationHeader.get( "OrderNumber" ), false );
            
            dialogData.addValue( "OrderContact", confirmationHeader.get( "OrderContact" ), false );
            dialogData.setProperty( "OrderContact", "ShowNew", new Value( "0" ) );
            dialogData.setProperty( "OrderContact", "ShowRemove", new Value( "0" ) );
            dialogData.setProperty( "OrderContact", "Collection", confirmationHeader.getProperty( "OrderContact",
                "Collection" ) );
            dialogData.setProperty( "OrderContact", "AllowedDocumentType", confirmationHeader.getProperty(
                "OrderContact", "AllowedDocumentType" ) );
            dialogData.setProperty( "OrderContact", "Caption", confirmationHeader.getProperty( "OrderContact",
                "Caption" ) );
            
            dialogData.addValue( "ActualDeliveryDate", confirmationHeader.getValue( "ActualDeliveryDate" ), false );
            
            dialogData.addValue( "AccountingBegin", confirmationHeader.getValue( "AccountingBegin" ), false );
            
        }
        catch (DuplicateValueException ex)
        {
            // ignore
        }
        // On OK, every dialog field, including the hidden Customer and Project, is written back to
        // the header. This only happens when the five selection fields are all filled; otherwise
        // the first empty one is named.
        class EditListener implements ExtendedActionListener
        {
            private Document offerHeader;
            
            public EditListener( Document offerHeader )
            {
                this.offerHeader = offerHeader;
            }
            
            public void actionPerformed( java.awt.event.ActionEvent actionEvent )
                throws Exception
            {
                View view = (View) actionEvent.getSource();
                com.infodesire.v20.application.Application application = view.getApplication();
                if (actionEvent.getActionCommand().equals( "OK" ))
                {
                    Document dialogData = view.getDocument();
                    if (!dialogData.getValue( "ServiceContract" ).isNull()
                            && !dialogData.getValue( "CustomerBudget" ).isNull()
                            && !dialogData.getValue( "Employee" ).isNull()
                            && !dialogData.getValue( "OrderContact" ).isNull()
                            && !dialogData.getValue( "ActualDeliveryDate" ).isNull())
                    {

                        for (int s = 0; s < dialogData.size(); s++)
                        {
                            DocumentField df = dialogData.getField( s );
                            String name = df.getName();
                            offerHeader.setValue( name, dialogData.getValue( name ) );
                        }

                        offerHeader.save( true );
                        application.close( view );
                    }
                    else
                    {
                        LocalizedString message = null;

                        if (dialogData.getValue( "ServiceContract" ).isNull()) {
                            message = Phrase.pleaseSelect( BSM.name( "ServiceContract" ) );
                        }
                        else if (dialogData.getValue( "CustomerBudget" ).isNull()) {
                            message = Phrase.pleaseSelect( BSM.name( "CustomerBudget" ) );
                        }
                        else if (dialogData.getValue( "Employee" ).isNull()) {
                            message = Phrase.pleaseSelect( BSM.name( "Employee" ) );
                        }
                        else if (dialogData.getValue( "OrderContact" ).isNull()) {
                            message = Phrase.pleaseSelect( BSM.name( "OrderContact" ) );
                        }
                        else if (dialogData.getValue( "ActualDeliveryDate" ).isNull()) {
                            message = Phrase.pleaseSelect( BSM.name( "ActualDeliveryDate" ) );
                        }

                        if (message != null) {
                            view.showWarning( message );
                        }
                    }
                }
                else
                {
                    application.close( view );
                }
            }
        }
        application.show( new com.infodesire.v20.gui.SimpleInputDialog( application.getCaption( "Application",
            "Edit offer" ), dialogData, new EditListener( confirmationHeader ) ) );
    }
    
    public void orderValidation( ActionEvent actionEvent, View view )
        throws Exception
    {
        
        if (!checkSaved( view ))
        {
            return;
        }
        
        com.infodesire.v20.application.Application application = view.getApplication();
        Document confirmationHeader = view.getDocument();
        Document project = confirmationHeader.followLink( "Project" );
        if (project == null)
        {
            view.showInfo( Phrase.mustNotBeEmpty( Loc.name( "Project" ).toString( application ) ).toString(
                application ) );
            return;
        }
        
        Document salesPipeline = project.followLink( "SalesPipeline" );
        if (salesPipeline == null)
        {
            view.showInfo( Phrase.mustNotBeEmpty( Loc.name( "SalesPipeline" ).toString( application ) ).toString(
                application ) );
            return;
        }
        
        // All three sales pipeline roles must be filled before a controlling sheet is created; the
        // empty ones are listed together.
        String[] fields = new String[] { "OfferProjectLeader", "TechnicalFocalPoint", "CommercialFocalPoint" };
        String message = "";
        com.infodesire.v20.util.StringList emptyFields = new com.infodesire.v20.util.StringList( ", " );
        for (String field : fields)
        {
            if (salesPipeline.getValue( field ).isNull())
            {
                emptyFields.add( Loc.name( field ).toString( application ) );
            }
        }
        if (!emptyFields.isEmpty())
        {
            message += Phrase.mustNotBeEmpty( emptyFields.toString() ).toString( application ) + " in "
                + salesPipeline.getDisplayName() + "\n";
            message += application
                .getCaption( "Value.ControllingSheetStatus", "Please fill mandatory fields" )
                + "\n";
        }
        
        if (!message.isEmpty())
        {
            view.showInfo( message );
            return;
        }
        
        Document sheet = salesPipeline.followLink( "ControllingSheet" );
        if (sheet == null)
        {
            view.showInfo( "Workflow has not been started" );
            return;
        }
        
        sheet.setValue( "Project", new Value( project ) );
        if (!sheet.getValue( "ConfirmationHeader" ).isNull())
        {
            // A sheet that already points at a confirmation header is copied under a new Id, so
            // the earlier header keeps its sheet.
            sheet = new Document( sheet, false, true );
            sheet.autoNumber( "Id" );
        }
        sheet.setValue( "ConfirmationHeader", new Value( confirmationHeader ) );
        sheet.setValue( "Status", "M" );
        sheet.setValue( "OrderIncoming", application.getLocalTime().today() );
        sheet.setValue( "ConfirmationLines", confirmationHeader.getValue( "ConfirmationLines" ) );
        sheet.setValue( "OrderIntervalBegin", confirmationHeader.getValue( "OrderIntervalBegin" ) );
        sheet.setValue( "OrderIntervalEnd", confirmationHeader.getValue( "OrderIntervalEnd" ) );
        
        sheet.setValue( "OfferIntervalBegin", project.getValue( "OfferIntervalBegin" ) );
        sheet.setValue( "OfferIntervalEnd", project.getValue( "OfferIntervalEnd" ) );
        sheet.setValue( "ProjectFolderPath", project.getValue( "ProjectFolderPath" ) );
        sheet.setValue( "SaleResponsibility", project.getValue( "SaleResponsibility" ) );
        
        sheet.save( true, false );
        application.show( sheet );
    }
    
    public void changeEmployee( ActionEvent actionEvent, View view )
        throws Exception
    {
        Document document = view.getDocument();
        changeEmployee( document );
    }
    
    private void changeEmployee( Document confirmationHeader )
    {
        Application application = confirmationHeader.getApplication();
        Document dialogData = new Document( application );
        
        try
        {
            dialogData.addValue( "OldEmployee", confirmationHeader.get( "Employee" ), false );

            dialogData.addValue( "NewEmployee", new Value( (byte) 8 ), false );
            dialogData.setProperty( "NewEmployee", "Query", confirmationHeader.getProperty( "Employee", "Query" ) );
        }
        catch (com.infodesire.v20.document.DuplicateValueException ex)
        {
            // ignore
        }
        
        class EmployeeListener implements ExtendedActionListener
        {
            private Document confirmationHeader;
            
            public EmployeeListener( Document confHeader )
            {
                this.confirmationHeader = confHeader;
            }
            
            public void actionPerformed( java.awt.event.ActionEvent actionEvent )
                throws Exception
            {
                
                View view = (View) actionEvent.getSource();
                Application application = view.getApplication();
                if (actionEvent.getActionCommand().equals( "OK" ))
                {
                    
                    Document dialogData = view.getDocument();
                    // Without a new employee, OK shows a warning and keeps the dialog open.
                    if (!dialogData.getValue( "NewEmployee" ).isNull())
                    {
                        DocumentLink newEmployee = dialogData.documentLinkValue( "NewEmployee" );
                        confirmationHeader.setValue( "Employee", newEmployee );
                        confirmationHeader.save( true );
                        application.close( view );
                        application.getCurrentView().showMessage(
                            application.getCaption( "Document", "Employee" ) + " = "
                                + application.getCaption( newEmployee, false ) );
                    }
                    else
                    {
                        LocalizedString message = Phrase.pleaseSelect( BSM.name( "Employee" ) );
                        view.showWarning( message );
                    }
                }
                else
                {
                    application.close( view );
                }
            }
        }
        application.show( new com.infodesire.v20.gui.SimpleInputDialog( application.getCaption( "Document",
            "Employee" ), dialogData, new EmployeeListener( confirmationHeader ) ) );
    }
    
    public void onConfirm_Project( ActionEvent event, View view )
    {
        view.redisplay();
    }
    
    public void afterViewCreation( ActionEvent actionEvent, View view )
    {
        Document document = view.getDocument();
        Application application = view.getApplication();
        if (document.getProperty( "Action_ForceRecalculateFigures" ) != null) {
            Migration.recalculateFigures( application, document, true );
        }
    }
    
    
    
    public void forceRecalculateFigures( ActionEvent event, View view )
    {
        Application application = view.getApplication();
        Document document = view.getDocument();
        Migration.recalculateFigures( application, document, true );
    }
    
}
