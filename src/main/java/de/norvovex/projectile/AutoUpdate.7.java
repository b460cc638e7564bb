package de.norvovex.projectile;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryIterator;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DatedValue;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.figures.cache.PersistentFigureCache;
import com.infodesire.v20.multiclient.impl.AllClients;
import de.norvovex.modules.crm.CampaignUtils;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.Employee;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.ProjectRisk;
import de.norvovex.tracking_2.util.TimeBitUtils;

public class AutoUpdate {
    
    /**
     * Logs a percentage each time the whole-number share of processed items rises, so a long loop
     * writes at most about one line per percent instead of one per item.
     */
    private class Progress {
        
        private Application application;
        private String message;
        private int total;
        /**
         * Starts at -1 so the first call to next() moves to index 0 and reports 0% before any item
         * has been processed.
         */
        private int index = -1;
        private int progress;
        
        /**
         * Konstruktor.
         * @param application  Die Anwendung.
         * @param message      Text, mit dem diese Meldung beginnen soll.
         * @param total        Gesamtanzahl
         */
        public Progress( Application application, String message, int total ) {
            this.application = application;
            this.message = message;
            this.total = total;
        }
        
        /**
         * Call once before each item is processed. With total 200, index 1 gives 0.5 and is cut to
         * 0, so a line is logged only every second call. With total 0, the first call jumps
         * straight to 100%.
         */
        public void next() {
            index++;
            int currentLevel = 100;
            if( total != 0 ) {
                currentLevel = ( int ) ( 100.0f * index / total );
            }
            // The first call never logs, because 0% is not greater than the starting value of 0.
            // Only rising values are reported, so a message appears once per level.
            if( currentLevel > progress ) {
                progress = currentLevel;
                application.log( message + " " + progress + "%" );
            }
        }
        
    }
    
    public void autoUpdate121() throws DatastoreException, ApplicationException {
        // Saves every travel header once without changing it, so whatever the save itself derives
        // is recomputed for all of them.
        if( application.hasTemplate( "TravelHeader" ) ) {
            Query query = Query.create( false, "TravelHeader" );
            CollectionDocument travelHeaderCollection = application.perform( query );
            for( Document travelHeader : travelHeaderCollection ) {
                travelHeader.save( true );
            }
        }
    }
    
    public void autoUpdate122() throws DatastoreException, ApplicationException {
        DocumentTemplate moduleHeadTemplate = application.getTemplate( "ModuleHead" );
        // Applies only when the template exists and its "Name" field has no "FieldUnique" property
        // yet, so running it again changes nothing. The template document itself is loaded and
        // edited, which requires the template to be a DocumentBasedTemplate.
        if( moduleHeadTemplate != null && moduleHeadTemplate.getField( "Name" ).getProperty( "FieldUnique" ) == null ) {
            Document tempDoc = application.load( ( ( DocumentBasedTemplate ) moduleHeadTemplate ).getDocumentLink() );
            tempDoc.setProperty( "Name", "FieldUnique", new Value( true ) );
            tempDoc.save( true );
        }
    }
    
    public void autoUpdate123() throws DatastoreException, ApplicationException {
        autoUpdate93();
    }
    
    public void autoUpdate125() throws DatastoreException, ApplicationException {
        // set default value for Employees: GroupUnfetteredViewOnAbsences to all roles.
        ConfigDatastore configDatastore = ( ConfigDatastore ) application.getComponentOfType( ConfigDatastore.class );
        Document projectileDefault = configDatastore.getConfigDocument( "Projectile", "Default" );
        // The roles are filled in only when the field exists and is still empty. A value that is
        // already set is never overwritten, and when no role exists the field stays empty.
        if( projectileDefault.hasValue( "GroupUnfetteredViewOnAbsences" ) ) {
            if( projectileDefault.getValue( "GroupUnfetteredViewOnAbsences" ).isNull() ) {
                // query all groups (roles)
                Query queryGroups = Query.create( false, "Group" );
                // Groups live in the "Rights" datastore, not the default one.
                queryGroups.setDatastore( "Rights" );
                queryGroups.add( Query.exp( "IsRole", "=", new Value( true ) ) ); // get all roles
                CollectionDocument groups = application.perform( queryGroups );
                if( groups.getDocumentCount() > 0 ) {
                    ValueList listGroups = new ValueList();
                    for( int i = 0; i < groups.getDocumentCount(); i++ ) {
                        Document doc = groups.get( i );
                        listGroups.add( doc );
                    }
                    projectileDefault.set( "GroupUnfetteredViewOnAbsences", listGroups );
                }
            }
        }
        // The config document is saved in every case, including when nothing was changed.
        projectileDefault.save( true );
    }
    
    public void autoUpdate126() throws DatastoreException, ApplicationException {
        // recreate the figure cache database
        PersistentFigureCache persistentFigureCache = ( PersistentFigureCache ) application.getComponentOfType( PersistentFigureCache.class );
        persistentFigureCache.recreateDatabase();
    }
    
    public void autoUpdate128() throws DatastoreException, ApplicationException {
        // set german locale for all employees without a locale.
        Query query = Query.create( false, "Employee" );
        query.add( Query.exp( "Locale", "=", new Value( ( byte ) 0 ) ) );
        query.setClientAccess( AllClients.ALL_CLIENTS );
        CollectionDocument documents = application.perform( query );
        // Declared outside the loop so the catch blocks can log the employee whose save failed.
        // Each failure is logged and the loop goes on with the next employee.
        Document document = null;
        for( int i = 0; i < documents.getDocumentCount(); i++ ) {
            document = documents.get( i );
            document.setValue( "Locale", "de_DE" );
            try {
                document.save( false );
            } catch( DatastoreException e ) {
                application.log( "Could not set german locale for employee '" + document + "'" );
            } catch( ApplicationException e ) {
                application.log( "Could not set german locale for employee '" + document + "'" );
            }
        }
    }
    
    public void autoUpdate129() throws DatastoreException, ApplicationException {
        autoUpdate93();
    }
    
    public void autoUpdate131() throws DatastoreException, ApplicationException {
        // update calendars, set working days on 5 days/week, if no working days/week is defined.
        Query query = Query.create( false, "Calendar" );
        // Matches both stored forms of an unset working-days value and sets each match to 5.
        query.add( Query.or( Query.exp( "WorkingDaysWeek", "=", new Value( ( byte ) 2 ) ), Query.exp( "WorkingDaysWeek", "=", new Value( 0 ) ) ) );
        query.setClientAccess( AllClients.ALL_CLIENTS );
        CollectionDocument documents = application.perform( query );
        
        for( Document document : documents ) {
            document.setValue( "WorkingDaysWeek", new Value( 5 ) );
            // The action state is read from the document but restored on its datastore, around the
            // save only.
            boolean actionsActive = document.actionsActivated();
            document.getDatastore().activateActions( false );
            document.save( true );
            document.getDatastore().activateActions( actionsActive );
            application.log( "SET " + document + " WorkingDaysWeek to default (5)" );
        }
        
    }
    
    public void autoUpdate132() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        DocumentTemplate template = application.getTemplate( defaultDatastore, "ContractPosition" );
        String oldField = "Position";
        String newField = "Position2";
        // Runs only once "Position2" exists. Documents whose "Position2" is already filled are
        // left alone, so running it again is harmless.
        if( template != null && template.hasValue( newField ) ) {
            // Actions are switched back on afterwards regardless of their state before this
            // update.
            defaultDatastore.activateActions( false );
            Query query = Query.create( false, "ContractPosition" );
            CollectionDocument queryResult = application.perform( query );
            for( Document document : queryResult ) {
                if( document.getValue( newField ).isNull() ) {
                    document.setValue( newField, document.getValue( oldField ) );
                    document.save( true );
                }
            }
            defaultDatastore.activateActions( true );
        }
    }
    
    public void autoUpdate133() throws DatastoreException, ApplicationException {
        // set 'SumWOTradeDiscount' value if it's zero.
        DocumentTemplate invoiceLineTemplate = application.getTemplate( "InvoiceLine" );
        if( invoiceLineTemplate.hasValue( "SumWOTradeDiscount" ) ) {
            Datastore defaultDatastore = application.getDefaultDatastore();
            Query query = Query.create( false, "InvoiceLine" );
            CollectionDocument lines = application.performQuery( query );
            defaultDatastore.activateActions( false );
            for( Document line : lines ) {
                // Only lines whose sum is exactly zero have their edit fields recalculated; all
                // other lines are left untouched.
                if( line.doubleValue( "SumWOTradeDiscount" ) == 0.0 ) {
                    InvoiceLine.manageEditFields( line, null, true );
                    line.save( true );
                }
            }
            defaultDatastore.activateActions( true );
        }
    }
    
    public void autoUpdate134() {
        // Recalculate campaign objectives and store the contact campaign states on the contacts.
        DocumentTemplate campaignTemplate = application.getTemplate( "Campaign" );
        // Campaign objectives are recalculated first, for every campaign, before the contact
        // states are copied below.
        if( campaignTemplate != null && campaignTemplate.hasValue( "ContactCampaignStates" ) ) {
            Query query = Query.create( false, campaignTemplate.getType() );
            CollectionDocument queryResult = application.performQuery( query );
            for( Document campaign : queryResult ) {
                CampaignUtils.calculateActualMeasurandofObjectives( campaign );
            }
        }
        DocumentTemplate contactTemplate = application.getTemplate( "Contact" );
        if( contactTemplate != null && contactTemplate.hasValue( "ContactCampaignStates" ) ) {
            Query query = Query.create( false, contactTemplate.getType() );
            query.add( Query.exp( "Campaign", "!=", new Value( ( byte ) 7 ) ) );
            CollectionDocument contacts = application.performQuery( query );
            boolean actionsActivated = application.getDefaultDatastore().actionsActivated();
            application.getDefaultDatastore().activateActions( false );
            // One query per contact. Contacts without any ContactCampaignState keep their current
            // value, and a failed save is logged without stopping the loop.
            for( Document contact : contacts ) {
                Query ccsQuery = Query.create( false, "ContactCampaignState" );
                ccsQuery.add( Query.exp( "Contact", "=", new Value( contact ) ) );
                CollectionDocument contactCampaignStates = application.performQuery( ccsQuery );
                if( contactCampaignStates.getDocumentCount() > 0 ) {
                    contact.setValue( "ContactCampaignStates", contactCampaignStates.getCollection() );
                    try {
                        contact.save( true );
                    } catch( Exception e ) {
                        application.log( e );
                    }
                }
            }
            application.getDefaultDatastore().activateActions( actionsActivated );
        }
    }
    
    public void autoUpdate137() throws DatastoreException, ApplicationException {
        // Set the missing Unit of EmployeeTimeAccountChange: 'd' for day accounts, otherwise 'h'.
        if( application.getTemplate( "EmployeeTimeAccountChange" ).hasValue( "Unit" ) ) {
            Datastore datastore = application.getDefaultDatastore();
            Query query = Query.create( false, "EmployeeTimeAccountChange" );
            datastore.activateActions( false );
            datastore.query( query, new QueryIterator() {
                
                @Override
                public boolean iterate( Document document, boolean useAccessControl ) {
                    // Only an empty Unit is filled in, so a unit that is already set is never
                    // changed: day accounts get "d", all other types get "h".
                    if( document.hasValue( "Unit" ) && document.getValue( "Unit" ).isNull() ) {
                        boolean isDayAccount = Employee.isDayAccount( document.stringValue( "EmployeeTimeAccountChangeType" ) );
                        document.setValue( "Unit", isDayAccount ? "d" : "h" );
                        try {
                            document.save( true, false );
                        } catch( Exception ex ) {
                            application.log( "could not update " + document );
                        }
                    }
                    // Returning true keeps the iteration going after each document, including
                    // after a failed save.
                    return true;
                }
                
            } );
            datastore.activateActions( true );
        }
    }
    
    public void autoUpdate138() throws DatastoreException, ApplicationException {
        // Copy the referenced customer fields into the project's own fields.
        if( application.getTemplate( "Customer" ).hasValue( "OrganisationsUnit" ) || application.getTemplate( "Customer" ).hasValue( "CostCenterCustomer" ) || application.getTemplate( "Customer" ).hasValue( "ForwardingAddress" ) ) {
            Datastore datastore = application.getDefaultDatastore();
            Query query = Query.create( false, "Project" );
            // Skips projects without a customer.
            query.add( "Customer", "!=", new Value( "" ) );
            query.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Project" ) );
            query.setSpecialProperty( "SQL_FieldRequired_2", new Value( "Customer" ) );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            datastore.activateActions( false );
            datastore.query( query, new QueryIterator() {
                
                @Override
                public boolean iterate( Document document, boolean useAccessControl ) {
                    try {
                        // A missing linked value yields null, which clears the project's own field
                        // instead of leaving its old value.
                        DatedValue organisationsUnit = document.getLinkedValue( null, "Customer.OrganisationsUnit", false, false, null, null, false );
                        DatedValue costCenterCustomer = document.getLinkedValue( null, "Customer.CostCenterCustomer", false, false, null, null, false );
                        DatedValue forwardingAddress = document.getLinkedValue( null, "Customer.ForwardingAddress", false, false, null, null, false );
                        document.setValue( "OrganisationsUnit", organisationsUnit == null ? null : organisationsUnit.getValue() );
                        document.setValue( "CostCenterCustomer", costCenterCustomer == null ? null : costCenterCustomer.getValue() );
                        document.setValue( "ForwardingAddress", forwardingAddress == null ? null : forwardingAddress.getValue() );
                        document.save( true, false );
                    } catch( Exception ex ) {
                        application.log( "could not update " + document );
                    }
                    return true;
                }
                
            } );
            datastore.activateActions( true );
        }
    }
    
    public void autoUpdate139() throws DatastoreException, ApplicationException {
        // Flag invoice lines from matching sources as rebate positions.
        if( application.getTemplate( "InvoiceLine" ).hasValue( "RebatePosition" ) ) {
            Datastore datastore = application.getDefaultDatastore();
            Query query = Query.create( false, "InvoiceLine" );
            // Only invoice lines whose Source matches this regular expression are flagged.
            query.add( "Source", "~*", new Value( "^.|Default|Customer|1|" ) );
            query.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Invoice" ) );
            query.setSpecialProperty( "SQL_FieldRequired_2", new Value( "Position" ) );
            query.setSpecialProperty( "SQL_FieldRequired_3", new Value( "RebatePosition" ) );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            datastore.activateActions( false );
            datastore.query( query, new QueryIterator() {
                
                @Override
                public boolean iterate( Document document, boolean useAccessControl ) {
                    try {
                        document.setValue( "RebatePosition", true );
                        document.save( true, false );
                        document.setValue( "RebatePosition", true );
                        document.save( true, false );
                    } catch( Exception ex ) {
                        application.log( "could not update " + document );
                    }
                    return true;
                }
                
            } );
            datastore.activateActions( true );
        }
    }
    
    public void autoUpdate140() throws DatastoreException, ApplicationException {
        // Recreate the rights of all project risks.
        if( application.hasTemplate( "ProjectRisk" ) ) {
            Datastore datastore = application.getDefaultDatastore();
            Query query = Query.create( false, "ProjectRisk" );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            datastore.activateActions( false );
            datastore.query( query, new QueryIterator() {
                
                @Override
                public boolean iterate( Document document, boolean useAccessControl ) {
                    try {
                        // The rights of each risk are recreated through ProjectRisk. A failure on
                        // one risk is logged and the rest are still processed.
                        ProjectRisk pr = new ProjectRisk( document );
                        pr.createRights( true );
                    } catch( Exception ex ) {
                        application.log( "could not update " + document );
                    }
                    return true;
                }
                
            } );
            datastore.activateActions( true );
        }
    }
    
    public void autoUpdate141() {
        // Initialize the gross margin of offer lines and confirmation lines.
        Datastore datastore = application.getDefaultDatastore();
        // Actions stay off for both passes below and the earlier state is restored at the end.
        boolean actionsActivated = datastore.actionsActivated();
        datastore.activateActions( false );
        
        // Quotes
        Query query = Query.create( false, "OfferLine" );
        query.setClientAccess( AllClients.ALL_CLIENTS );
        CollectionDocument queryResult = application.performQuery( query );
        for( Document doc : queryResult ) {
            try {
                doc.initialize( "GrossMargin" );
                doc.save( true );
            } catch( Exception e ) {
                application.log( e );
            }
        }
        // Order confirmations
        if( application.getTemplate( datastore, "ConfirmationLine" ) != null ) {
            query = Query.create( false, "ConfirmationLine" );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            queryResult = application.performQuery( query );
            for( Document doc : queryResult ) {
                try {
                    doc.initialize( "GrossMargin" );
                    doc.save( true );
                } catch( Exception e ) {
                    application.log( e );
                }
            }
        }
        datastore.activateActions( actionsActivated );
    }
    
    public void autoUpdate142() {
        // Add the single contact of each action to its multiple value reference "Contacts".
        Datastore datastore = application.getDefaultDatastore();
        boolean actionsActivated = datastore.actionsActivated();
        DocumentTemplate template = application.getTemplate( datastore, "Action" );
        if( template != null && template.hasValue( "Contact" ) && template.hasValue( "Contacts" ) ) {
            Query query = Query.create( false, template.getType() );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            CollectionDocument queryResult = application.performQuery( query );
            for( Document document : queryResult ) {
                if( !document.getValue( "Contact" ).isNull() ) {
                    ValueList contacts = document.collectionValue( "Contacts" );
                    // The single contact is added to the existing "Contacts" list, and actions are
                    // off only around each save.
                    contacts.add( document.getValue( "Contact" ), ( byte ) 1 );
                    datastore.activateActions( false );
                    try {
                        document.save( true );
                    } catch( Exception e ) {
                        application.log( e );
                    }
                    datastore.activateActions( actionsActivated );
                }
            }
        }
    }
    
    public void autoUpdate143() {
        // Set "ToBeBilled" of foreign invoice lines from the status of their invoice.
        Datastore datastore = application.getDefaultDatastore();
        DocumentTemplate template = application.getTemplate( datastore, "ForeignInvoiceLine" );
        if( template != null && template.hasValue( "Opa" ) && template.hasValue( "ToBeBilled" ) ) {
            Query query = Query.create( false, template.getType() );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            CollectionDocument queryResult = application.performQuery( query );
            for( Document document : queryResult ) {
                // Lines without an invoice, or whose invoice link cannot be followed, keep their
                // current "ToBeBilled".
                if( !document.getValue( "Invoice" ).isNull() ) {
                    try {
                        Document invoice = document.followLink( "Invoice", false );
                        if( invoice != null ) {
                            // Reset to false first, so only lines whose invoice has the BILLED
                            // status end up true.
                            document.setValue( "ToBeBilled", false );
                            if( invoice.stringValue( "InvoiceStatus" ).equals( InvoiceStatus.BILLED.toString() ) ) {
                                document.setValue( "ToBeBilled", true );
                            }
                            document.save( true );
                        }
                    } catch( Exception e ) {
                        application.log( e );
                    }
                }
            }
        }
    }
    
    public void autoUpdate144() {
        // Convert time trackings into time bits.
        BSM.deactivateTimeTracking( false );
        TimeBitUtils.transferTimeTrackings2TimeBits( application, null, null, true, true );
        BSM.deactivateTimeTracking( true );
    }
    
}
