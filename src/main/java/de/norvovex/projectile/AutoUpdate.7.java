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
    
    
    
    public void autoUpdate126() throws DatastoreException, ApplicationException {
        // recreate the figure cache database
        PersistentFigureCache persistentFigureCache = ( PersistentFigureCache ) application.getComponentOfType( PersistentFigureCache.class );
        persistentFigureCache.recreateDatabase();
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
    
    
    
    
    
    
    
    
    public void autoUpdate144() {
        // Convert time trackings into time bits.
        BSM.deactivateTimeTracking( false );
        TimeBitUtils.transferTimeTrackings2TimeBits( application, null, null, true, true );
        BSM.deactivateTimeTracking( true );
    }
    
}
