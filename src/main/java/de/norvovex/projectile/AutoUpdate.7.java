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
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    public void autoUpdate144() {
        // Convert time trackings into time bits.
        BSM.deactivateTimeTracking( false );
        TimeBitUtils.transferTimeTrackings2TimeBits( application, null, null, true, true );
        BSM.deactivateTimeTracking( true );
    }
    
}
