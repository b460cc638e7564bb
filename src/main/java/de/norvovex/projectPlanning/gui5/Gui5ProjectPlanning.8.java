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
                restoreEntry( parentView );
                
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
    	
    	private Projectile projectile;
    	private Config config;
    	private Undo undo;
    	private TimePeriod rangeLoaded;
    	private byte saveMode = 0;
    	private int viewMode = 0;
    	private Set<String> specialFields = new HashSet<>();
    	private Map<Gui5Ref,Set<String>> dirtyFields = new HashMap<>();
    	
    	protected void afterSave( Map<Gui5Ref,Gui5Ref> changedRefs ) {
    	    saveTimings( changedRefs );
    	    savePlannings();
	    	    
    	    // Save mode 1 is reset to mode 0 once a save completes.
    	    if ( saveMode == 1 ) {
                setMode( (byte) 0 );
    	    }
    	    
    	    // remove process links from commit buffer, reload the other documents
    	    CommitBuffer buffer = ((Gui5Application) application).getCommitBuffer();
    	    for ( Gui5EnabledView view : getViewList() ) {
    		Gui5Ref ref = new Gui5Ref( view.getDocument().createDocumentLink().toString() );
    		CommitBufferEntry bufferEntry = buffer.get( ref );
    		if ( bufferEntry != null ) {
	    		try {
	    		    Document document = bufferEntry.getView().getDocument();
	    			// Process documents are dropped from the commit buffer and all other buffered
	    			// documents are reloaded from the datastore; one failing reload is logged and
	    			// does not stop the others.
	    			if ( document.getType().equals( "Process" ) ) {
	    				buffer.remove( ref );
	    			}
	    			else {
	    				document.reload();
	    			}
	    		} catch (DatastoreException e) {
	    			application.log( e );
	    		}
    		}
    	    }
    	}
    	
	protected void restoreEntry( Gui5EnabledView view ) {
	    
	    Gui5Ref viewRef = view.getRef();
	    // Brings back the view's own predecessor timings that were set aside when it was removed,
	    // so redoing an add restores its links.
	    Map<Gui5Ref,Timing> removed = removedTimings.remove( viewRef );
	    if ( removed != null ) {
		timings.put( viewRef, removed );
	    }
	    
	    // Also restores timings where this view was the predecessor of another entry. Maps emptied
	    // here stay in removedTimings as empty entries.
	    for ( Gui5Ref nextRef : removedTimings.keySet() ) {
		removed = removedTimings.get( nextRef );
		Timing timing = removed.remove( viewRef );
		if ( timing != null ) {
		    Map<Gui5Ref,Timing> map = timings.get( nextRef );
		    if ( map == null ) {
			map = new HashMap<>();
			timings.put( nextRef, map );
		    }
		    map.put( viewRef, timing );
		}
	    }
	}
	
	/** Provides the child list fields of the given document type. */
	protected List<String> getChildFields( String type ) {
	    List<String> list = new ArrayList<>();
	    
	    if ( type.equals( "Project" ) ) {
		list.add( "Processes" );
		list.add( "Milestones" );
		list.add( "Subprojects" );
	    } else if ( type.equals( "Process" ) ) {
		list.add( "Jobs" );
	    }
	    
	    return list;
	}
	
    	protected void beforeReload() {
    	    periods.clear();
    	    // Counters and cached periods start fresh on every reload, so predecessor indices
    	    // begin at 1 again.
    	    predecessorIndexSeed = 1;
    	    rangeLoaded = null;
    	}
    	
    	protected void afterReload() {
    	    // Undo history is discarded on reload because its events refer to views that have been
    	    // replaced.
    	    undo.reset();
    	    
    	    if ( showInTimeline() ) {
    		( (Gui5Application)application ).getDock().touch(
    		    ActionString.open( getRef() )
		);
    	    }
    	}
    	
    	protected Boolean getLeaf( Gui5Ref ref ) {
    	    Document doc = getView( ref ).getDocument();
    	    String type = doc.getType();
    	    
    	    if ( type.equals( "Project" ) ) {
                Integer childCount = getChildCount( ref );
                // Tri-state result: false when the project has children or its count is unknown,
                // null (undecided) when it has no children, so empty projects are not drawn as
                // fixed leaves.
                return ( childCount == null || childCount.intValue() >= 1 ? false : null );
            }
            else if ( type.equals( "Process" ) ) {
                Integer childCount = getChildCount( ref );
                // A process counts as a leaf with fewer than two children, and never when its
                // child count is unknown.
                return ( childCount != null && childCount.intValue() < 2 );
            }
            else {
                return true;
            }
    	}
    	
        @Override
        public Value getFieldValue( String name ) {
            return super.getFieldValue( name );
        }
        
    	@Override
    	public void setFieldValue( String name, Value value ) {
    	    Value old = getFieldValue( name );
    	    // Unchanged values are ignored, so the side effects below run only on a real change.
    	    // The current value must not be null.
    	    if ( ! old.equals( value ) ) {
    		super.setFieldValue( name, value );
    		
    		if ( name.equals( treeFieldName + "_start" ) ||
    				name.equals( treeFieldName + "_end" ) ) {
    		    
    		    loadZones();
    		}
    		else if ( name.equals( treeFieldName + "_durationFormat" ) ) {
    		    	setUserPref( null, "durationFormat", value.stringValue() );

    		    	// Closes the open client view before clearing the cached JSON, so the view is
    		    	// rebuilt with the new format.
    		    	Reply reply = ((Gui5Application) application).getCurrentTransaction();
                        reply.close( getRef() );
                        
			// reflect value to full view, update view options
			setGui5Json( null );
			fetchColumnConfig();
                      	application.show( this );
    		}
    		else if ( name.equals( treeFieldName + "_modeperiodic" ) ) {
    		    	boolean isPeriodic = value.booleanValue();
    		    	
        		setUserPrefConfig( "mode.periodic", isPeriodic );
        		Reply reply = ((Gui5Application) application).getCurrentTransaction();
                        reply.close( getRef() );
                        
			// reflect value to full view, update view options
			setGui5Json( null );
                        updateStateId( viewMode, isPeriodic );
                        fetchColumnConfig();
			// update process view caches
			for ( Gui5EnabledView view : getViewList() ) {
                            ((Entry) view).redisplayEntry();
                        }
                      	application.show( this );
    		}
    		// menu config mode has been selected
    		else if ( name.startsWith( treeFieldName + "_config_viewMode-" ) ) {
                            String id = StringUtils.after( name, treeFieldName + "_config_viewMode-");
                            
                            // toggle view mode (config)
                            viewMode = ( id == null ? 0 : Value.toInt( id ) );
                            config.setViewMode( viewMode );
                            
                            // uncheck other
                            for ( Config.ViewMode mode : config.getViewModes( viewMode ) ) {
                                String fieldName = 
                                    treeFieldName + "_config_viewMode-" + mode.id;
                                getDocument().setValue( fieldName, new Value( mode.checked ) );
                            }
                            setUserPref( null, "_config_viewMode", viewMode+"" );
                            
                            // show notice
                            ( (Gui5Application) application ).bubble( 
                                Severity.Info, 
                                application.getCaption( 
                                    "ProjectPlanning",
                                    "Please reopen this view to apply your changes"
				)
			    );
    		}
    		// menu period has been selected
    		else if ( name.startsWith( treeFieldName + "_period_" ) ) {
    		    	String period = StringUtils.after(  name, treeFieldName + "_period_" );
    		    	  
    		    	for ( PeriodMode mode : PeriodMode.values() ) {
    		    	    String fieldName = treeFieldName + "_period_" + mode.name;
    		    	    // The period menu works like radio buttons: only the field matching the
    		    	    // selected period is true.
    		    	    getDocument().setValue( fieldName, new Value( period.equals( mode.name ) ) );
    		    	}
    		    	setUserPref( null, "_period", period );
    		    	// Setting the plain period field calls this method again under another name,
    		    	// so the recursion ends there.
    		    	setFieldValue( treeFieldName + "_period", new Value( period ) );
    		}
    		// menu option has been selected
    		else if ( name.startsWith( treeFieldName + "_config_" ) ) {
    		    	String prefName = StringUtils.after( name, treeFieldName + "_config_" );
    		    	setUserPrefConfig( prefName, value.booleanValue() );
    			
    			// Employee-related options change the data shown per entry, so every entry is
    			// reloaded, not just redisplayed.
    			if ( MenuOption.isEmployeeOption( prefName ) ) {
    			    for ( Gui5EnabledView view : getViewList() ) {
    				((Entry) view).reloadEntry();
    			    }
    			}
    		}
    	    }
    	}
    	
    	public boolean isDirty( String name ) {
    	     return false;
    	}
    	
	public boolean showInTimeline() {
	   return true;
	}
	
    	@Override
    	public boolean hasUnsavedData( boolean isTopLevel ) {
    	    
    	    for ( Gui5EnabledView view : getViewList() ) {
                if ( ( (Entry) view ).hasChanged() ) {
                    return true;
                }
            }
    	    
    	    // Pending undo events count as unsaved data even when no entry reports a change.
    	    return undo.hasUndo();
    	}
    	
    	public String debugChanged( boolean isTopLevel ) {
    	    String debug = undo.debug();
    	    return debug != null ? debug : "";
    	}

    	/** Special fields have no display value. */
        @Override
        public LocalizeableObject getDisplayValue( String fieldName ) {
    	    if ( specialFields.contains( fieldName ) ) {
    		return null;
    	    }
    	    
    	    return super.getDisplayValue( fieldName );
    	}

	public Gui5EnabledView createNewInstance( Gui5Ref ref ) 
	        throws MalformedDocumentLinkException, DataNotFoundException {
	    
	    String instanceId = ref.getInstance();
	    
	    // reuse already loaded project
	    if ( J.equal( getRef().getInstance(), ref.getInstance() ) ) {
		return this;
	    }
	    // construct new view for project
	    else {
		DocumentLink projectLink = new DocumentLink( instanceId );
		Document project = application.load( projectLink );
		return Gui5ProjectPlanningAction.createView( (Gui5Application) application, project );
	    }
	    
	}
	
	protected void updateStructure( Gui5EnabledView view, Gui5EnabledView parent ) {

	    Document document = view.getDocument();
	    Document pDocument = parent.getDocument();
	    String type = document.getType();
	    String pType = pDocument.getType();
	    
	    if ( "Project".equals( pType ) ) {
		if ( "Project".equals( type ) ) {
		    Value value = new Value( pDocument );
		    // Only written when different, so an unchanged parent does not mark the document
		    // changed.
		    if ( ! value.equals( document.getValue( "ParentProject" ) ) ) {
			document.setValue( "ParentProject", value );
		    }
		}
		else if ( "Milestone".equals( type ) ) {
		    Value value = new Value( pDocument );
		    if ( ! value.equals( document.getValue( "Project" ) ) ) {
			document.setValue( "Project", value );
		    }
		}
		else if ( "Process".equals( type ) ) {
		    // keep the process's project reference in sync with its parent
		    de.norvovex.pmkernel.Process entity = (de.norvovex.pmkernel.Process) ((Entry) view).getEntity();
		    Project project = new ProjectDocument( pDocument );
		    // The project reference is only rewritten when it is missing or points to a different
		    // project id, which avoids marking the document changed when nothing moved.
		    if ( entity.getProject() == null 
		        || ! project.getId().equals( entity.getProject().getId() ) ) {
			entity.setProject( project );
			document.setValue( "Project", new Value( pDocument ) );
		    }
		}
	    }
	    else if ( "Process".equals( pType ) ) {
		if ( "Job".equals( type ) ) {
		}
	    }
	}
	
    	protected void afterLoad( Gui5EnabledView entry ) {
    	    if ( entry != null ) {
    		if ( entry instanceof ProcessEntry ) {
    		}
    		else if ( entry instanceof ProjectEntry ) {
    		}
    	    }
    	}
    	
    	protected void afterAdd( 
    		Gui5EnabledView entry, 
    		Gui5EnabledView parent, 
    		boolean isMove
	) {
    	    Document document = entry.getDocument();

    	    // Defaults are only applied to new, not yet persisted documents, and undo is suspended
    	    // so these preset values are not recorded as user changes.
    	    if ( document.getChangeState().notPersistent() ) {
                    undo.suspend();

    		((Entry) entry).setAutoMove( false );
    		entry.setFieldValue( "start", parent.getFieldValue( "start" ) );
    		entry.setFieldValue( "end", parent.getFieldValue( "end" ) );
    		((Entry) entry).setAutoMove( true ); 

    		String type = document.getType();
    		String parentType = parent.getDocument().getType();
    		
    		if ( "Process".equals( type ) ) {
    		    if ( projectile.getSettings().getPresetUserProjectPlannings() ) {
    			entry.setFieldValue( "Employee", new Value( projectile.getUser().createDocumentLink() ) );
    		    }
    
    		    entry.setFieldValue( "EstimatedTime", new Value( 0.0d ) );
    		}
    		if ( "Job".equals( type ) && parentType.equals( "Process" ) ) {
    		    entry.setFieldValue( "Project", parent.getFieldValue( "Project" ) );
    		    entry.setFieldValue( "ProcessId", parent.getFieldValue( "ProcessId" ) );
    		    entry.setFieldValue( "ProcessNumber", parent.getFieldValue( "ProcessNumber" ) );
    		    entry.setFieldValue( "EstimatedTime", new Value( 0.0d ) );
    		    
    		    addJobToProcess(
    			(de.norvovex.pmkernel.Process) ((Entry) parent).getEntity(),
    			(Job) ((Entry) entry).getEntity()
			);
    		}
    		
    		undo.resume();
    	    }
    	    
    	    // Moves are recorded by afterEntryMove as a MoveEvent, so no AddEvent is added here.
    	    if ( isMove ) {
                return;
            }
    	    
            undo.add( new AddEvent( entry, parent ) );
    	}
    	
    	private void addJobToProcess( de.norvovex.pmkernel.Process process, Job job  ) {
    	    // check, if the job is already a part of the process
    	    int hash = job.getDocument().hashCode();
    	    boolean add = true;
    	    for ( Job j : process.getJobs() ) {
    		if ( hash == j.getDocument().hashCode() ) {
    		    add = false;
    		    break;
    		}
    	    }
    
    	    if ( add ) {
    		process.getJobs().add( job );
    	    }
    	}
    	
    	protected void afterChildAdd( Gui5EnabledView entry ) {
    	    if ( entry instanceof ProcessEntry ) {
            	// Job times are only spread when the calculateJobPT menu preference is on, falling
            	// back to the config default.
            	if ( isUserPrefConfig( "menu", "calculateJobPT", config.getCalculateJobPT() ) ) {
        		calculateJobEstimatedTime( entry );
            	}
    	    }
    	}
    	
    	protected void afterEntryMove( 
    	        Gui5Ref entry, 
    	        Gui5Ref oldParent, 
    	        Gui5Ref newParent, 
    	        int oldIndex, 
    	        int newIndex 
    	) {
            undo.add( new MoveEvent( entry, oldParent, newParent, oldIndex, newIndex ) );
    	}
    	
    	/** Recalculates the timespan and the estimated time sum of a reloaded entry. */
    	protected void afterEntryReload( Gui5EnabledView view ) {
	    calculateTimespan( view );
	    
	    // set estimated time even if we dont want to calc end dates
	    view.setFieldValue( "EstimatedTime", sumChildren( view.getRef(), "EstimatedTime" ) );
    	}
    	
    	public void suggest() {
    	    Map<Gui5Ref,CalculationStep> steps = new HashMap<>();
    	    List<CalculationStep> roots = new ArrayList<>();
    	    Map<Gui5Ref,List<Timing>> allTimings = new HashMap<>();
    	    SortedMap<DateTime,Document> projectsCache = new TreeMap<>();
    	    
    	    for ( Gui5EnabledView view : getViewList() ) {
    		if ( ! ( view instanceof ProcessEntry )
    		    && ! ( view instanceof MilestoneEntry )
    		) continue;
    		
    		CalculationStep step = new CalculationStep( view );
    		// Entries with no predecessor are the roots from which the schedule is propagated,
    		// starting at the project start.
    		if ( view.getFieldValue( "pre" ).isNull() ) {
    		    roots.add( step );
    		}
    		steps.put( view.getRef(), step );
    	    }
    
    	    // collect the timings by predecessor
    	    for ( Gui5Ref ref : timings.keySet() ) {
    		Map<Gui5Ref,Timing> map = timings.get( ref );
    		
    		for ( Gui5Ref pre : map.keySet() ) {
    		    Timing timing = map.get( pre );
    		    List<Timing> timings0 = allTimings.get( pre );
    		    if ( timings0 == null ) {
    			timings0 = new ArrayList<>();
    			allTimings.put( pre, timings0 );
    		    }
    		    timings0.add( timing );
    		}
    	    }
    	    
    	    for ( Gui5Ref ref : steps.keySet() ) {
    		CalculationStep step = steps.get( ref );
    		List<Timing> timings = allTimings.get( ref );
    		if ( timings != null ) {
    		    for ( Timing timing : timings ) {
    			// The successor may be null when the timing points to an entry that is neither
    			// process nor milestone or is no longer in the view list; addSuccessor receives it
    			// as is.
    			CalculationStep succ = steps.get( timing.next );
    			step.addSuccessor( timing, succ );
    		    }
    		}
    	    }
    	    
    	    DateTime start = getProject().getFieldValue( "start" ).dateTimeValue();
    	    
    	    for ( CalculationStep step : roots ) {
        		step.applyTiming( start, null, 0, projectsCache );
    	    }
    	    
    	    // Auto-move is switched off while writing the calculated dates, so setting start does
    	    // not shift end before the calculated end is written.
    	    for ( CalculationStep calc : steps.values() ) {	 
		Gui5EnabledView view = calc.view;
		((Entry) view).setAutoMove( false );
		view.setFieldValue( "start", new Value( calc.start ) );
		view.setFieldValue( "end", new Value( calc.end ) );
		((Entry) view).setAutoMove( true );
    	    }
    	}
    
    	/** Distributes the process estimated time over its jobs in whole units, the remainder going to the first jobs. */
    	private void calculateJobEstimatedTime( Gui5EnabledView process ) {
    	    Set<StructureInfo> infos = getStructure( process.getRef() );
    	    
    	    double total = process.getFieldValue( "EstimatedTime" ).doubleValue();
    	    
    	    int jobCount = infos.size();
    	    // Integer division by jobCount: with no jobs under the process this throws
    	    // ArithmeticException, so callers must only invoke it when the process has at least
    	    // one job.
    	    int baseTime = (int) total / jobCount;
    	    // Remainder units handed out one per job. Example: total 10 over 3 jobs gives base 3
    	    // and remainder 1, so the first job gets 4 and the others 3; total 10.5 gives
    	    // remainder 1.5, so the jobs get 4, 3.5 and 3.
    	    double time = total % jobCount;
    	    
    	    for ( StructureInfo info : infos ) {
    		Gui5EnabledView jobView = getView( info.getRef() );
        		jobView.setFieldValue( "EstimatedTime", new Value( (double) baseTime 
        		    + ( time > 0 ? ( time > 1 ? 1 : time ) : 0 ) 
        		) );
        		// Decremented per job so at most one extra unit (or the final fraction) goes to
        		// each job until the remainder is spent; once it is negative the other jobs get
        		// only the base.
        		time--;
    	    }
    	}
    
    	public void afterSet( Entry entry, String field, Value value, Value old ) {
    	    if ( "start".equals( field ) || "end".equals( field ) ) {
    		if ( !value.isNull() ) {
		    // A non-null result is a changed end date caused by moving with plannings; when start
		    // changed, both start and the new end are propagated.
		    Value changedEnd = moveWithPlannings( entry, field, old, value );
		    if ( changedEnd == null ) {
			onTimespanChange( entry, field, value );
		    }
		    else {
			if ( field.equals( "end" ) ) {
			    onTimespanChange( entry, field, changedEnd );
			}
			else {
			    onTimespanChange( entry, field, value );
			    onTimespanChange( entry, "end", changedEnd );
			}
		    }
		    
		    // Milestones have no duration: their end follows their start.
		    if ( entry instanceof MilestoneEntry 
			&& field.equals( "start" )
		    ) {
			onTimespanChange( entry, "end", value );
		    }
    		}
    	    }
    	    else if ( field.equals( "EstimatedTime" )
    		|| field.equals( "planned" )
    	    ) {
	    	    if ( field.equals( "EstimatedTime" ) 
	    	        && isUserPrefConfig( "menu", "calcEndDates", config.getCalcEndDates() ) ) {
	    		checkWorkingTime( entry );
	    	    }
	    	    else {
		    	    double oldValue = old.doubleValue();
		    	    double newValue = value.doubleValue();
		    	    // Editability of duration changes only when the value crosses zero in either
		    	    // direction.
		    	    if ( ( oldValue == 0 && newValue > 0 ) 
		    	        || ( oldValue > 0 && newValue == 0 ) ) {
		    		updateEditable( entry, "duration" );
		    	    }
	    	    }
	    	    entry.updatePlannedColor( false );
	    	    
	    	    // update the sum in the parent view
	    	    Gui5EnabledView parentView = getParentView( entry.getRef() );
	    	    // Keeps the parent's sum current; setting it on the parent triggers the same
	    	    // handling one level up.
	    	    if ( parentView != null ) {
	    		parentView.setFieldValue( field, sumChildren( parentView.getRef(), field ) );	
	    	    }
    	    }
    	    else if ( field.equals( "Fixed" ) ) {
    		updateChildren( entry.getRef(), field, value );
    		updateEditable( entry );
    	    }
    	    else if ( field.equals( "External" ) ) {
    		updateChildren( entry.getRef(), field, value );
    	    }
    	    else if ( field.equals( "Description" )
    		    || field.equals( "ProcessNumber" )
    	    ) {
    		if ( entry instanceof ProcessEntry ) {
    		    updateChildren( entry.getRef(), field, value );
    		}
    	    }
    	    else if ( field.equals( "Unit" )
    		    || field.equals( "Occupation" )
    	    ) { 
        		if ( entry instanceof ProcessEntry ) {
        		    if ( ((ProcessEntry) entry).isSingle() ) {
        			updateChildren( entry.getRef(), field, value );
        		    }
        		}
    	    }
    	    else if ( field.equals( "duration" ) ) {
    		if ( entry instanceof ProcessEntry ) {
    		    updateChildren( entry.getRef(), field, value );
    		}
    		else if ( entry instanceof JobEntry ) {
    		    ((JobEntry) entry).setDuration( value );
    		}
    		// cell has changed
    		entry.getNonPersistentDocument().setValue( "duration", new Value( (byte) 1 ) ); 
    		entry.getNonPersistentDocument().getValue( "duration" ).setUnchanged();
    	    }
    	    else {
        		Value handDown = null;
        		if ( entry instanceof ProjectEntry ) {
        		    handDown = entry.getFieldProperty( field, "HandDownDialog" );
        		}
        		else if ( entry instanceof ProcessEntry ) {
        		    Gui5EnabledView parent = getParentView( entry.getRef() );
        		    if ( parent != null ) {
        			handDown = parent.getFieldProperty( field, "HandDownDialog" );
        		    }
        		}
        		
        		if ( handDown != null ) {
        		    if ( handDown.booleanValue() ) {
        			updateChildren( entry.getRef(), field, value );
        		    }
        		}
    	    }

    	    // Changes to planned are not undoable and are never recorded.
    	    if ( ! field.equals( "planned" ) ) {
            	undo.add( 
            		new ValueChangeEvent( entry, field, old, value )
            	);
    	    }
            
            Set<String> dirty = dirtyFields.get( entry.getRef() );
            if ( dirty == null ) {
                dirty = new HashSet<>();
                dirtyFields.put( entry.getRef(), dirty );
            }
            dirty.add( field );
            
            // ProcessNumber was changed -> also mark Number as dirty
            if ( field.equals( "ProcessNumber" ) && entry instanceof ProcessEntry ) {
                dirty.add( "Number" );
            }
	}
    	

}
