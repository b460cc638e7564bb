package de.norvovex.projectile;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.multiclient.ClientManager;
import com.infodesire.v20.multiclient.Clients;
import com.infodesire.v20.util.AutoUpdateUtils;
import de.norvovex.entity.entities.EmployeeContractSnapshot;
import de.norvovex.entity.entities.EmployeeContracts;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.util.OrderHeaderUtils;
import de.norvovex.pmkernel.util.OrderUtils;
import de.norvovex.project.Unit;
import java.io.File;

/**
 * A sequence of version-specific data migration steps that adjust templates,
 * configuration documents and stored records.
 */
public class AutoUpdate {

   /**
    * Logs a percentage message only when the whole-percent value rises, so a loop over many
    * documents writes at most about 101 progress lines.
    */
   private class Progress {

      private Application application;
      private String message;
      private int total;
      private int index = -1;
      private int progress;

      public Progress(
         Application application,
         String message,
         int total
      ) {

         this.application = application;
         this.message = message;
         this.total = total;

      }

      /**
       * Call once per processed item. The index starts at -1, so the first call reports 0%, and
       * the call for the last of 4 items reports (int)(100 * 3 / 4) = 75%; 100% is never logged
       * unless total is 0.
       */
      public void next( ) {

         index++;

         int currentLevel = 100;
         // With total 0 the level is fixed at 100, so the first call logs 100% instead of dividing
         // by zero.
         if ( total != 0 ) currentLevel = (int)( 100F * index / total );

         // Only a strictly higher level is logged; repeated or lower levels stay silent, so equal
         // integer percentages do not repeat the message.
         if ( currentLevel > progress ) {

            progress = currentLevel;
            application.log( message + " " + progress + "%"  );

         }

      }

   }

}
