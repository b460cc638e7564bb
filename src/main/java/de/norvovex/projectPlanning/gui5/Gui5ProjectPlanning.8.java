package de.norvovex.projectPlanning.gui5;
import com.infodesire.v20.J;
import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.action.ActionString;
import com.infodesire.v20.gui.gui5.buffer.CommitBuffer;
import com.infodesire.v20.gui.gui5.buffer.CommitBufferEntry;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.projectile.Projectile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/** Provides various views of a project, containing its processes. */
public class Gui5ProjectPlanning extends TreeView {
    
        class ValueChangeEvent extends Undo.Event {
            
            private Gui5EnabledView view;
            private String field;
            private Value oldValue;
            private Value newValue;
            
            public ValueChangeEvent( 
                Gui5EnabledView view, 
                String field, 
                Value oldValue, 
                Value newValue
            ) {
                this.view = view;
                this.field = field;
                this.oldValue = oldValue;
                this.newValue = newValue;
            }
            
            @Override
            void undo() {
                view.setFieldValue( field, oldValue );
            }
            
            @Override
            void redo() {
                view.setFieldValue( field, newValue );
            }
            
            @Override
            String debug() {
                return "'" + view.getRef() + 
                    "' " + field + " changed: '" + oldValue + "' > '" + newValue + "'";
            }
            
        }
        
        class AddEvent extends Undo.Event {
            
            private Gui5EnabledView parentView;
            private Gui5EnabledView view;
            
            public AddEvent( Gui5EnabledView view, Gui5EnabledView parentView ) {
                this.view = view;
                this.parentView = parentView;
            }
            
            @Override
            void undo() {
                removeEntry( view, parentView );
                
                // undoing add means that child count changed, so reload
                reload( parentView );
            }
            
            @Override
            void redo() {
                addEntry( parentView, view );
                // Restoring the timings after re-adding brings back the predecessor links that
                // were set aside when the entry was removed.
                restoreEntry( view );
                
                // redoing add means that child count changed, thus reload
                reload( parentView );
            }
            
            @Override
            String debug() {
                return "'" + view.getRef() + "' added to '" + parentView.getRef() + "'";
            }
                
        }

	private static enum MenuOption {
    	    ShowWorkload ( "menu", "workload" ),
    	    ShowAbstractEmployees ( "menu", "loadAbstract" ),
    	    ShowSuitableEmployees ( "menu", "suitableemployees" ),
    	    ExpandAll ( "menu", "expandAll" ),
    	    MovePlanning ( "menu", "movePlanning" ),
    	    ShowProtocol ( "menu", "showProtocol" )
    	    ;
    	    
    	    String category;
    	    String name;
    	    
    	    MenuOption( String category, String name ) {
    	        this.category = category;
    	        this.name = name;
    	    }
    	    
    	    public String getOption() {
    		// Option keys have the form category.name, for example "menu.workload".
    		return category + "." + name;
    	    }
    	    
            public static boolean isEmployeeOption( String option ) {
                // A null option is never an employee option.
                return option != null && (
                    option.equals( ShowAbstractEmployees.getOption() ) ||
                    option.equals( ShowSuitableEmployees.getOption() ) ||
                    option.equals( ShowWorkload.getOption() )
                );
            }

	}
	
	private static enum PeriodMode {
	    
    	    Day ( "day", "1" ),
    	    Week ( "week", "2" ),
    	    Month ( "month", "3" ),
    	    Quarter ( "quarter", "4" ),
    	    Year ( "year", "5" )
    	    ;
    	    
    	    String name;
    	    String caption;
    	    
    	    PeriodMode( String name, String caption ) {
    	        this.name = name;
    	        this.caption = caption;
    	    }
    	    
	}
	
	private Map<String,Map<DateTime,Period>> periods = new HashMap<>();
	/** for storing predecessor indices of processes. */
	private int predecessorIndexSeed = 1;
	
        /** Successor link -> predecessor link -> timing */
    	private Map<Gui5Ref,Map<Gui5Ref,Timing>> timings = new HashMap<>();
    	private Map<Gui5Ref,Map<Gui5Ref,Timing>> removedTimings = new HashMap<>();
    	private byte saveMode = 0;
    	private Map<Gui5Ref,Set<String>> dirtyFields = new HashMap<>();
    	
}
