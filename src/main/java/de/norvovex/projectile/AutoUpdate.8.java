package de.norvovex.projectile;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.model.CreateAccessRights;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmRuntimeException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.GuiLevel;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.archive.StandardArchives;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.multiclient.impl.AllClients;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.EmployeeContract;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AutoUpdate {

  private class Progress {

    private Application application;
    private String message;
    private int total;
    private int index = -1;
    private int progress;

    /**
     * Konstruktor eines Progress-Objekts.
     *
     * Mit dem übergebene Parameter wird der Konsolenausgabe string gebildet.
     *
     * @param application BossManager Applikationsobjekt
     * @param message Ausgabe
     * @param total Anzahl der durchzuführenden Schritte
     */
    public Progress(Application application, String message, int total) {
      this.application = application;
      this.message = message;
      this.total = total;
    }

    /**
     * Next-Methode der inneren Klasse Progress.
     *
     * Diese Methode wird innerhalb der for-Schleife für jeden Durchlauf aufgerufen
     * und gibt die Anzahl der erfolgten Durchläufe in prozentualer Abhängikeit
     * der Gesamtheit der Durchläufe im Log aus, sobald sich der Prozentwert erhöht.
     *
     */
    public void next() {
      index++;
      int currentLevel = 100;
      if (total != 0) {
        currentLevel = (int) (100.0f * index / total);
      }
      if (currentLevel > progress) {
        progress = currentLevel;
        application.log(message + " " + progress + "%");
      }
    }

  }














}
