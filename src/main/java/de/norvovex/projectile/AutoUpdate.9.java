package de.norvovex.projectile;

import com.infodesire.bsm.api.document.FieldProperty;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ComponentApplication;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.DuplicateKeyException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryIterator;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.multiclient.ClientManager;
import com.infodesire.v20.multiclient.impl.AllClients;
import de.norvovex.modules.teamAssignment.TeamAssignmentUtils;
import de.norvovex.pmkernel.Job;
import de.norvovex.project.Unit;
import de.norvovex.project.WorkingTime;
import de.norvovex.projectPlanning.util.ProjectPlanningMigration;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>Automated updates on source code level.
 */
public class AutoUpdate {
	
	/**
	 * Logs the percentage done for a long loop. next() is called once per item before the item is
	 * handled.
	 */
	private class Progress {
	    
	    private Application application;
	    private String      message;
	    private int         total;
	    private int         index = -1;
	    private int         progress;
	    
	    public Progress( Application application, String message, int total ) {
	        
	        this.application = application;
	        this.message = message;
	        this.total = total;
	        
	    }
	    
	    public void next() {
	        
	        // index starts at -1, so the first call reports 0% and the last of total calls reports
	        // (total-1)/total. Example: total 4 logs 25, 50, 75 on calls two to four.
	        index++;
	        // With total 0 any call reports 100%, so an empty run logs one final line instead of
	        // dividing by zero.
	        int currentLevel = 100;
	        if ( total != 0 )
	            currentLevel = (int) (100.0f * index / total);
	        // A line is logged only when the whole percentage rises, so a large total does not
	        // flood the log with repeated values.
	        if ( currentLevel > progress ) {
	            progress = currentLevel;
	            application.log( message + " " + progress + "%" );
	        }
	        
	    }
	    
	}

}
