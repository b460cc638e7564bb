package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.DocumentList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.DeleteSelectionDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.report.DefaultReport;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.definition.StandardReport;
import com.infodesire.v20.report.selection.gui.ReportSelectionView;

import de.norvovex.modules.skyrix.SkyrixCustomerExport;
import de.norvovex.modules.skyrix.SkyrixWorkingTimeExport;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.Customer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Handles collection view commands; each branch takes the view from the event source.
 */
public class FrontendListener_Collection implements ExtendedActionListener {

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {
        String cmd = e.getActionCommand();

        // Both Skyrix exports work on the whole Entries collection, not just the selection.
        if ( cmd.startsWith( "Skyrix_" ) ) {
            View view = (View) e.getSource();
            Application application = view.getApplication();
            ValueList collection
                    = view.getDocument().collectionValue( "Entries" );

            if ( e.getActionCommand().equals( "Skyrix_WorkingTimeExport" ) ) {
                CollectionDocument collectionDoc
                        = new CollectionDocument( application,
                                "", collection );
                SkyrixWorkingTimeExport.exportWorkingTimes( application,
                        collectionDoc );
            }
            if ( e.getActionCommand().equals( "Skyrix_CustomerExport" ) ) {
                CollectionDocument collectionDoc
                        = new CollectionDocument( application,
                                "", collection );
                SkyrixCustomerExport.exportCustomers( application,
                        collectionDoc );
            }
        }
        else if ( cmd.equals( "DeleteSelected" ) ) {

            View view = (View) e.getSource();
            Application application = view.getApplication();
            ValueList toDelete
                    = view.getDocument().collectionValue( "Entries" ).getSelected();
            // Nothing selected means no dialog is shown.
            if ( toDelete.size() == 0 )
                return;

            // After the dialog confirms with OK, only the entries it reports as deleted are
            // removed from the current view's Entries; other commands do nothing.
            ExtendedActionListener afterDelete = new ExtendedActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) throws Exception {

                    if ( e.getActionCommand().equals( "OK" ) ) {
                        try {
                            DeleteSelectionDialog dialog
                                    = (DeleteSelectionDialog) e.getSource();
                            Application application = dialog.getApplication();
                            View view = application.getCurrentView();
                            ValueList collection
                                    = view.getDocument().collectionValue( "Entries" );
                            ValueList deleted = dialog.getDeleted();
                            for ( int i = 0; i < deleted.size(); i++ ) {
                                collection.remove( deleted.get( i ) );
                            }
                            view.redisplay();
                        }
                        catch ( Exception ex ) {

                        }
                    }

                }

            };

            ArchiveManagerContainer archives
                    = (ArchiveManagerContainer) application.getComponentOfType(
                            ArchiveManagerContainer.class );

            application.show( new DeleteSelectionDialog( application, afterDelete,
                    toDelete, archives ) );
        }
        else if ( cmd.equals( "SubprojectsInheritExternal" ) ) {

            View view = (View) e.getSource();
            Application application = view.getApplication();
            // The pending projects are handled once and the data entry removed, so a repeated
            // command does nothing.
            CollectionDocument projects = (CollectionDocument) application.getData(
                    "ProjectChangedExternal" );

            if ( projects != null ) {
                for ( int p = 0; p < projects.getDocumentCount(); p++ ) {
                    ProjectUtils.inheritExternalFlag( projects.getDocument( p ), view );
                }

                application.removeData( "ProjectChangedExternal" );
            }
        }
        else if ( cmd.equals( "SubprojectsInheritCustomer" ) ) {

            View view = (View) e.getSource();
            Application application = view.getApplication();
            CollectionDocument projects = (CollectionDocument) application.getData(
                    "ProjectChangedCustomer" );

            if ( projects != null ) {
                for ( int p = 0; p < projects.getDocumentCount(); p++ ) {
                    ProjectUtils.inheritCustomer( projects.getDocument( p ) );
                }

                application.removeData( "ProjectChangedCustomer" );
            }
        }
        else if ( cmd.equals( "ContactsInheritAddress" ) ) {

            View view = (View) e.getSource();
            Application application = view.getApplication();
            CollectionDocument customers = (CollectionDocument) application.getData(
                    "CustomerChangedAddress" );

            if ( customers != null ) {
                for ( int i = 0; i < customers.getDocumentCount(); i++ ) {
                    Customer.contactsInheritAddress( customers.getDocument( i ), "Contacts" );
                }

                application.removeData( "CustomerChangedAddress" );
            }
        }
        else if ( cmd.equals( "SubprojectsInheritCurrency" ) ) {

            View view = (View) e.getSource();
            Application application = view.getApplication();
            CollectionDocument projects = (CollectionDocument) application.getData(
                    "ProjectChangedCurrency" );

            if ( projects != null ) {
                for ( int p = 0; p < projects.getDocumentCount(); p++ ) {
                    ProjectUtils.inheritCurrency( projects.getDocument( p ) );
                }

                application.removeData( "ProjectChangedCurrency" );
            }
        }
        else if ( cmd.startsWith( "PerformReport_" ) ) {

            View view = ( (View) e.getSource() );
            Application application = view.getApplication();
            String reportName = J.after( cmd, "PerformReport_" );

            ReportManager reportManager = ReportManager.getInstance( application );

            try {
                CollectionDocument reportData = new CollectionDocument(
                        view.getDocument() );
                ReportDefinition reportDefinition = null;

                // The built-in full and minimal reports are built on the first template found in
                // the data; other names are loaded from the report manager.
                if ( J.equal( reportName, DefaultReport.FULL
                        .getCaption( application, true ) ) ||
                        J.equal( reportName, DefaultReport.MINIMAL
                                .getCaption( application, true ) ) ) {
                    Map<String, DocumentTemplate> documentTypes
                            = CollectionDocument.getTemplates( reportData );

                    if ( documentTypes.size() == 0 ) {
                        application.showMessage( new LocalizedString( "System",
                                "No data found" ) );
                        return;
                    }

                    DocumentTemplate template
                            = documentTypes.values().iterator().next();
                    if ( J.equal( reportName, DefaultReport.FULL
                            .getCaption( application, true ) ) ) {
                        reportDefinition = new StandardReport( application, reportName,
                                template, DefaultReport.FULL );
                    }
                    else if ( J.equal( reportName, DefaultReport.MINIMAL
                            .getCaption( application, true ) ) ) {
                        reportDefinition = new StandardReport( application, reportName,
                                template, DefaultReport.MINIMAL );
                    }
                }
                else {
                    reportDefinition = reportManager.load( reportName, true );
                }

                String documentType = reportDefinition.getDocumentType();

                // Only documents of the report's document type are passed to the report.
                reportData = reportData.getDocumentsOfType( documentType );

                ReportSelectionView.performReport( application,
                        new DocumentList( reportData ),
                        reportDefinition, OutputFormat.VIEW,
                        reportDefinition.getDocumentType() );
            }
            catch ( AccessException ex ) {
                application.show( ex );
            }

        }
        else if ( cmd.startsWith( "ShowEvents" ) ) {

            View view = ( (View) e.getSource() );
            Application application = view.getApplication();
            ValueList collection = view
                    .getDocument()
                    .collectionValue( "Entries" );

            Query query = Query.create( false, "Event" );
            query.setDatastore( "EventLog" );

            Collection<QueryExpression> projectExpressions = new ArrayList<>();

            // Only non-null links to Project documents become OR-ed conditions; without any, no
            // query is run.
            for ( Value value : collection ) {
                // value type 8 is a document link
                if ( !value.isNull() && value.getType() == 8
                        && value.documentLinkValue()
                        .getType()
                        .equals( "Project" ) ) {

                    projectExpressions.add( Query.exp( "Project", "=", value ) );
                }
            }

            if ( projectExpressions.size() > 0 ) {
                query.add( Query.or( projectExpressions ) );
                application.show( application.perform( query ) );
            }
        }
    }
}
