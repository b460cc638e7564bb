package de.norvovex.projectile;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.multiclient.impl.AllClients;
import com.infodesire.v20.util.DateTime;
import de.norvovex.modules.externalDayRate.ExternalDayRateModule;
import de.norvovex.project.DirectProjectDependant;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.OrderToRelease;
import de.norvovex.project.RequestAndOffer;
import de.norvovex.project.printing.PrintOutUtils;
import java.util.ArrayList;
import java.util.List;

public class AutoUpdate {

   /**
    * Writes percent-done lines to the application log during long update loops.
    */
   private class Progress {

      private Application application;

      private String message;

      private int total;

      /**
       * Starts at -1 so the first next() call, made before the first document is handled, reports
       * 0 of total.
       */
      private int index = -1;

      private int progress;

      public Progress( Application application, String message, int total ) {

         this.application = application;
         this.message = message;
         this.total = total;

      }

      /**
       * Call once per item before handling it. Progress never goes down, and a repeated percent is
       * not logged again.
       */
      public void next() {

         index++;

         // With total 0 there is nothing to count, so the level jumps straight to 100 and is
         // logged once.
         int currentLevel = 100;

         if ( total != 0 ) {
            // Integer percent of finished steps, truncated. Example: index 3 of total 8 gives
            // 100.0 * 3 / 8 = 37.5, logged as 37. The float factor keeps the division from
            // truncating to 0 for every index below total.
            currentLevel = (int) ( 100.0f * index / total );
         }

         // A line is logged only when the whole percent rises, so a run over thousands of
         // documents writes at most about one hundred lines.
         if ( currentLevel > progress ) {
            progress = currentLevel;
            application.log( message + " " + progress + "%" );
         }

      }

   }











}
