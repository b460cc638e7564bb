package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.J;
import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.views.VirtualProcesses;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.buffer.CommitBuffer;
import com.infodesire.v20.gui.gui5.buffer.CommitBufferEntry;
import com.infodesire.v20.gui.gui5.protocol.Problem;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.range.SimpleRange;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.projectile.Projectile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Gui5ProjectPlanning
    extends TreeView
{

    private int predecessorIndexSeed = 1;

    private Map<String,Entry> preIndexMap = new HashMap<>();

    private Projectile projectile;

    private Config config;
    
    private Undo undo;

    private class Exceeding
    {

        private Entry entry;

        private double planned;
        private double plannable;
        private double maxTimeExceeding;

        public Exceeding( Entry entry, double planned, double plannable, double maxTimeExceeding )
        {
            super();
            this.entry = entry;
            this.planned = planned;
            this.plannable = plannable;
            this.maxTimeExceeding = maxTimeExceeding;
        }

        public String getMessage()
        {
            String duration = getFieldValue( treeFieldName + "_durationFormat" )
                .stringValue();
            String unit = application.getCaption( "Value.DurationFormat", duration );
            double factor = 1d;
            // Durations are stored in hours; format "2" shows days, using the user's hours per
            // day, and "4" shows months at HoursPerMonth, 160 when that property is not set. Any
            // other format divides by 1.
            if( duration.equals( "2" ) )
            {
                factor = application.getUserHoursPerDay();
            }
            else if( duration.equals( "4" ) )
            {
                factor = application.getSystemProperty( "HoursPerMonth", new Value( 160.0 ) )
                    .doubleValue();
            }
            String message = new LocalizedString( "ProjectPlanning",
                "$0: $1 $2 exceeds maximum of $3 $4", entry.getDocument(),
                Value.round( planned / factor, 3 ), unit, Value.round( plannable / factor, 3 ), unit )
                    .toString( application );
            if( config.getIgnoreTimeExceeding() )
            {
                // The allowed ceiling is plannable time raised by a percentage, e.g. 40 h
                // plannable with maxTimeExceeding 10 gives 44 h.
                double max = plannable * (1 + maxTimeExceeding / 100);
                message += "\n" + new LocalizedString( "ProjectPlanning",
                    "Exceeding less than $0 $1 is allowed", Value.round( max / factor, 3 ), unit ).toString( application );
            }

            return message;
        }

    }

    private enum CheckTimeMode
    {
        ShowDialog,
        ChangeEnd,
        ChangeTime,
        Ignore
    }

    private CheckTimeMode checkTimeMode = CheckTimeMode.ShowDialog;

    private Map<Gui5Ref,SimpleRange<Value>> timeSpanCache = new HashMap<>();

    private SimpleColumnConfig columnConfig;

    protected class JobTimeCalculation
    {
        public DateTime calculatedEnd;
        public double calculatedTime = 0;

        public JobTimeCalculation( Date end )
        {
            calculatedEnd = new DateTime( end );
        }
    }
    
    private void updateEditable(Gui5EnabledView entry)
    {
        List<ListColumn> columns = columnConfig.getColumns();
        List<String> fields = new ArrayList<>( columns.size() );
        for(ListColumn col : columns)
        {
            String name = col.getField();
            if( entry.hasField( name ) )
            {
                fields.add( name );
            }
        }
        Gui5Application.updateEditable(entry, fields );
    }
    
    private void updateEditable(Gui5EnabledView entry, String field)
    {
        List<String> fields = new ArrayList<>();
        fields.add( field );
        Gui5Application.updateEditable(entry, fields );
    }

    private void updateChildren(Gui5Ref ref, String field, Value value)
    {
        for(StructureInfo info : getStructure( ref ))
        {
            Gui5EnabledView view = getView( info.getRef() );
            if(view!=null)
                view.setFieldValue( field, value );
        }
    }
    
    protected Value sumChildren(Gui5Ref ref, String field)
    {
        double sum = 0D;
        for(StructureInfo info : J.iterable( getStructure( ref ) ))
        {
            Gui5EnabledView view = getView( info.getRef() );
            if(view!=null)
            {
                Value time = view.getFieldValue(field);
                sum += time.doubleValue();
            }
        }
        return new Value( sum );
    }

    public Gui5EnabledView getEntryView( Gui5Ref entryRef )
    {
        return (Gui5EnabledView) getView( entryRef );
    }

    private void onTimespanChange( Entry entry, String field, Value value )
    {
        Gui5Ref ref = entry.getRef();
        Entry parent = (Entry) getParentView( ref );
        if( parent != null )
        {
            Value pValue = parent.getFieldValue( field );
            // A child that starts earlier or ends later than its parent widens the parent
            // directly; otherwise the parent may shrink, so its bound is recomputed from all
            // children.
            if( "start".equals( field ) && value.compareTo( pValue ) < 0
                || "end".equals( field ) && value.compareTo( pValue ) > 0 )
            {
                // Auto-move is switched off so that setting one bound does not shift the whole
                // parent bar; calculateDate does the same.
                parent.setAutoMove( false );
                parent.setFieldValue( field, value );
                parent.setAutoMove( true );
            }
            else
            {
                calculateDate( parent, field );
            }
        }
    }

    protected void calculateTimespan( Gui5EnabledView entry )
    {
        calculateDate( entry, "start" );
        calculateDate( entry, "end" );
    }

    protected void calculateDate( Gui5EnabledView entry, String field )
    {
        Gui5Ref ref = entry.getRef();
        Value value = null;
        // A cached fixed range is the starting bound, so children can only widen it, never narrow
        // it.
        SimpleRange<Value> fixedRange = timeSpanCache.get(ref);
        if(fixedRange!=null)
            value = field.equals( "start" ) ? (Value) fixedRange.getLowValue()
                    : (Value) fixedRange.getHighValue();
        for(StructureInfo info : getStructure( ref ))
        {
            Gui5EnabledView view = getView( info.getRef() );
            if( view != null )
            {
                Value date = view.getFieldValue( field );
                // A milestone has no separate end, so its start counts as its end.
                if(view instanceof MilestoneEntry && "end".equals( field ) )
                    date = view.getFieldValue( "start" );
                if( J.notNull( date )
                    && (value == null
                        || "start".equals( field ) && date.compareTo( value ) < 0
                        || "end".equals( field ) && date.compareTo( value ) > 0) )
                    value = date;
            }
        }
        // Writing only on a real difference avoids marking an unchanged field as changed.
        if(value != null && !value.equals( entry.getFieldValue( field ) ) )
        {
           ((Entry) entry).setAutoMove( false );
           entry.setFieldValue( field, value );
           ((Entry) entry).setAutoMove( true );
        }
    }
    
    @Override
    protected void modifyProblem(Problem problem, Gui5EnabledView view )
    {
        if(problem.name!=null)
        {
            Entry entry = (Entry) view;
            if(problem.name.equals( entry.getStartField() ))
                problem.name = "start";
            else if(problem.name.equals( entry.getEndField() ))
                problem.name = "end";
        }
        super.modifyProblem( problem, view );
    }

    protected Gui5EnabledView createView( Document document, Gui5Ref ref )
    {
        // Building the view sets fields, and suspending undo keeps those sets out of the undo
        // history; the resume at the end must stay paired with this call.
        undo.suspend();
        String type = document.getType();
        Entry entry = null;
        if( type.equals( "Project" ) )
            entry = new ProjectEntry( document, this );
        else if( type.equals( "Milestone" ) )
            entry = new MilestoneEntry( document, this );
        else if( type.equals( "Process" ) )
            entry = new ProcessEntry( document, this, ref );
        else if( type.equals( "Job" ) )
            entry = new JobEntry( document, this );

        // Processes and milestones get a running index, starting at 1, by which they can be named
        // as predecessors; the index is reset to unchanged so that it does not count as an edit.
        if( type.equals( "Process" ) ||  type.equals( "Milestone" ))
        {
            preIndexMap.put( predecessorIndexSeed + "", entry );
            entry.setFieldValue( "preIdx", new Value( predecessorIndexSeed++ ) );
            entry.getFieldValue( "preIdx" ).setUnchanged();
        }
        if( entry != null )
        {
            for(Config.Column column: config.getColumns())
            {
                // Configured columns the document lacks are added as disabled, non-persistent
                // fields so every row exposes the same columns.
                if( !entry.hasField( column.field ))
                {
                    entry.addSpecialField( column.field, column.type.byteValue() );
                    entry.getNonPersistentDocument().setProperty( column.field, "Enabled", false );
                    entry.initializeSpecialField( column.field, column.type );
                }
            }
            entry.setRef( ref );
            entry.setParentView( this );

            CommitBuffer commitBuffer = ((Gui5Application) application).getCommitBuffer();
            CommitBufferEntry oldEntry = commitBuffer.get( ref );
            // A new ref has every column pushed to the client; a view rebuilt for a ref already in
            // the commit buffer keeps the old start, end and gantt values, so rebuilding does not
            // lose unsaved schedule edits.
            if( oldEntry == null )
            {
                CommitBufferEntry newEntry = commitBuffer.put( entry );
                for(ListColumn column : columnConfig.getColumns())
                    newEntry.update( column.getField() );
                newEntry.update( "type" );
                newEntry.update( "link" );
                newEntry.update( "Number" );
            }
            else
            {
                Entry oldView = (Entry) oldEntry.getView();
                Document nonPersistentDocument = entry.getNonPersistentDocument();
                nonPersistentDocument.setValue( "start", oldView.getFieldValue( "start" ) );
                nonPersistentDocument.setValue( "end", oldView.getFieldValue( "end" ) );
                nonPersistentDocument.setValue( "gantt", oldView.getFieldValue( "gantt" ) );
                commitBuffer.get( ref ).changeView( entry );
            }
        }

        undo.resume();
        return entry;
    }

    protected Document createDocument( Document parent, String field, String type )
    {
        String store = application.getDefaultDatastore().getName();
        Value allowed = parent.getProperty( field, "AllowedDocumentType" );
        if( J.notNull( allowed ) )
        {
            type = allowed.stringValue();
            // An allowed type written as "store.type" also names the datastore; without a dot the
            // default datastore is used.
            int sep = type.indexOf( '.' );
            if( sep != -1 )
            {
                store = type.substring( 0, sep );
                type = type.substring( sep + 1 );
            }
        }
        if( store != null && type != null )
        {
            // Jobs are never created directly under a project, so no document is returned and the
            // caller gets null.
            if( "Project".equals( parent.getType() )
                && "Job".equals( type ) )
                return null;
            Datastore datastore = application.getDatastore( store );
            Document newDocument = application.getTemplate( type )
                .createQuietly( application, datastore );
            if( type.equals( "Process" ) )
            {
                // Automatic numbering is switched off while the process is new; with virtual
                // processes off, the process number is preset to 0.
                newDocument.autoNumbersAfterCreate( false );
                
                if(!VirtualProcesses.active())
                    newDocument.setValue( "ProcessNumber", new Value((byte)0) );
                
                // Notification is off while the project link is set so that setting it does not
                // fire change handlers on a document that is still being built.
                newDocument.setNotifyOn( false );
                newDocument.setValue( "Project", new Value( parent ) );
                newDocument.setNotifyOn( true );
            }
            // The template values count as unchanged, so only the user's edits are copied on
            // insert in beforeEntrySave.
            newDocument.setUnchanged();
            return newDocument;
        }
        return null;
    }

    protected boolean beforeSave()
    {
        if( !checkEntries() )
        {
            return false;
        }

        List<Exceeding> exceedings = new ArrayList<>();
        for(Gui5EnabledView view : getViewList())
        {
            Exceeding exceeding = checkWorkingTime( (Entry) view );
            if( exceeding != null )
            {
                exceedings.add( exceeding );
            }
        }

        if( !exceedings.isEmpty() )
        {
            showChangeDialog( exceedings );
        }

        // Saving proceeds only when no entry fails validation and no job overruns its employee's
        // plannable time.
        return exceedings.isEmpty();
    }

    protected void beforeEntrySave( Gui5EnabledView entry, Gui5EnabledView parent )
    {
        Document document = entry.getDocument();
        String type = document.getType();
        boolean isJob = type.equals( "Job" );
        boolean isProcess = type.equals( "Process" );
        boolean isMilestone = type.equals( "Milestone" );
        boolean isProject = type.equals( "Project" );

        boolean setUnchanged = false;
        // An entry not yet stored is re-created as a child of its parent's collection, and only
        // the fields the user changed are copied onto it.
        if( document.getChangeState() == ChangeState.NeedInsert )
        {
            Document parentDocument = parent.getDocument();
            String fieldName = isProject ? "Subprojects"
                    : isProcess ? "Processes"
                        : isJob ? "Jobs"
                            : isMilestone ? "Milestones" : null;
            Document newDocument = parentDocument.createNew( fieldName );
            // A new process takes its process id and number from a job created for that purpose;
            // without virtual processes its automatic job creation is turned off, and the document
            // is reset to unchanged at the end of this method.
            if(isProcess)
            {
                Document newJob = application.getTemplate( "Job" ).createQuietly(application, application.getDefaultDatastore());
                newJob.autoNumbersAfterCreate( false );
                
                newJob.setValue( "Project", new Value( parentDocument ) );
                
                newDocument.setValue("ProcessId", newJob.getValue( "ProcessId" ));
                newDocument.setValue("ProcessNumber", newJob.getValue( "ProcessNumber" ));
                
                if(!VirtualProcesses.active())
                {
                    newDocument.setProperty( "AutoJobCreation", false );
                    setUnchanged = true;
                }
            }
            newDocument.setNotifyOn( false );
            for( int i=0; i<document.size(); i++ )
            {
                Value value = document.getValue( i );
                boolean ignoreField = false;
                // A subproject's Number is never copied so that the new document keeps its own
                // numbering.
                if(isProject && document.getName(i).equals( "Number" ))
                    ignoreField = true;
                if( value.hasChanged() && !ignoreField )
                {
                    newDocument.setValue( i, value );
                }
            }
            newDocument.setNotifyOn( true );
            if( isProcess )
            {
                newDocument.setValue( "Project", new Value( parentDocument ) );
                de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) ((Entry) entry).getEntity();
                process.setProject( new ProjectDocument( parentDocument ) );
                // The jobs of a new process are cleared on the entity.
                process.setJobs( null );
                newDocument.setValue( "Jobs", 7 );
            }
            else if( isJob )
            {
                newDocument.autoNumbersAfterCreate( false );
                newDocument.setValue( "Process", new Value( parentDocument ) );
                newDocument.setValue( "ProcessId", parentDocument.getValue( "ProcessId" ) );
                newDocument.setValue( "ProcessNumber", parentDocument.getValue( "ProcessNumber" ) );
                // A new job is linked both ways, in the parent's Jobs collection and in the
                // process entity's job list, so document and entity stay in step.
                parentDocument.collectionValue( "Jobs" ).add( new Value( newDocument ) );

                de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) ((Entry) parent).getEntity();
                Job newEntity = new Job( newDocument );
                process.getJobs().add( newEntity );
                ((Entry) entry).setEntity( newEntity );
            }
            document = newDocument;
            entry.setDocument( document );
        }
        else
        {
            if( isJob )
            {
                Job job = (Job) ((Entry) entry).getEntity();
                // An existing job is tied to the project two levels up, the parent of its process.
                Project project = new ProjectDocument(getParentView( parent.getRef() ).getDocument() );
                job.setProject( project );
            }
        }
        int index = document.getIndex( "Description" );
        // An empty description is filled with the entry's number.
        if( index > -1 && document.getValue( index ).isNull() )
        {
            document.setValue( index, entry.getFieldValue( "Number" ) );
        }
        // A milestone with no employee always gets the current user; a job gets the user only when
        // the preset setting is on.
        if( (isJob || isMilestone) && J.isNull( document.getValue( "Employee" ) ) )
        {
            if(isJob)
            {
                if(projectile.getSettings().getPresetUserProjectPlannings())
                    document.setValue( "Employee", projectile.getUser().createDocumentLink() );
            }
            else
            {
                document.setValue( "Employee", projectile.getUser().createDocumentLink() );
            }
        }
        if( (isJob || isProcess) && J.isNull( document.getValue( "Occupation" ) ) )
        {
            Value presetProp = document.getProperty( "Occupation", "PresetOccupation" );
            // True if the field does not have the property "PresetOccupation"
            boolean preset = true;
            // An explicit PresetOccupation value decides; when it is missing or null, the default
            // occupation is applied.
            if( presetProp != null && !presetProp.isNull() )
                preset = presetProp.booleanValue();
            if( preset )
                document.setValue( "Occupation", projectile.getDefaultOccupation() );
        }
        if( setUnchanged )
        {
            document.setUnchanged();
        }
    }

    private void loadTrackedTime()
    {
        boolean showTrackings = isUserPrefConfig( "menu", "showTrackings", config.getShowTrackings() );
        if( showTrackings )
        {
            for( Gui5EnabledView entry : getViewList() )
            {
                if(entry instanceof JobEntry)
                {
                    JobEntry jobEntry = (JobEntry) entry;
                    Document jobDocument = entry.getDocument();
                    jobEntry.addSpecialField( "trackBegin", jobDocument.getValueForView(jobDocument.getIndex( "StartTracked" ),true));
                    jobEntry.addSpecialField( "trackEnd", jobDocument.getValueForView(jobDocument.getIndex( "EndTracked" ),true));
                }
                else
                {
                    ((Entry) entry).addSpecialField( "trackBegin", (byte) 4 );
                    ((Entry) entry).addSpecialField( "trackEnd", (byte) 4 );
                }
            }
        }
    }

    private void loadPlannedTime()
    {
        if( config.hasColumn( "planned" ) )
        {
            for( StructureInfo info : getStructure( null ) )
            {
                // The value is read only for its side effect of loading the planned time; the
                // result is discarded.
                getView( info.getRef() ).getFieldValue( "planned" );
            }
        }
    }

    private boolean checkEntries()
    {
        return checkEntries( null );
    }

    private boolean checkEntries( Gui5Ref ref )
    {
        boolean savable = true;

        if( ref != null )
        {
            Gui5EnabledView view = getView( ref );
            Document document = view.getDocument();
            if( document.getType().equals( "Job" ) )
            {
                // A missing employee is an error only on unsaved jobs, and only when the current
                // user will not be preset in its place.
                if( document.getChangeState().notPersistent() )
                {
                    String field = "Employee";
                    if( J.isNull( document.getValue( field ) )
                        && !projectile.getSettings().getPresetUserProjectPlannings() )
                    {
                        addProblem( createProblem( ref, field, Loc.system( "NotNull" ) ),
                            view );
                        savable = false;
                    }
                }
                Value start = view.getFieldValue( "start" );
                Value end = view.getFieldValue( "end" );
                if( start.isNull() || end.isNull() )
                {
                    if( start.isNull() )
                    {
                        addProblem(
                            createProblem( ref, "start", Loc.system( "NotNull" ) ),
                            view );
                    }

                    if( end.isNull() )
                    {
                        addProblem(
                            createProblem( ref, "end", Loc.system( "NotNull" ) ),
                            view );
                    }

                    savable = false;
                }
                else if( start.compareTo( end ) > 0 )
                {
                    LocalizedString text = new LocalizedString( "Validity",
                        "Dates of begin and end of job in wrong order" );
                    addProblem( createProblem( ref, "end", text ), view );
                    savable = false;
                }
            }
        }

        // Children are always checked, even after a failure, so every problem in the tree is
        // reported at once.
        final Set<StructureInfo> infos = getStructure( ref );
        if( infos != null )
        {
            for( final StructureInfo info : infos )
            {
                if( !checkEntries( info.getRef() ) )
                    savable = false;
            }
        }
        return savable;
    }

    private Problem createProblem( Gui5Ref ref, String field, LocalizedString message )
    {
        Gui5Ref targetRef = ref;
        Gui5Ref parentRef = getParentRef( ref );
        // When the entry is its parent's only child, the problem is shown on the parent row, which
        // stands for that child.
        if( getStructure( parentRef ).size() == 1 )
        {
            targetRef = parentRef;
        }

        Problem problem = new Problem();
        problem.ref = targetRef;
        problem.name = field;
        problem.message = message.toString( application );
        problem.severity = Severity.Error;

        return problem;
    }

    private Exceeding checkWorkingTime( Entry entry )
    {
        if( entry instanceof JobEntry )
        {
            if( !needCheckWorkingTime(entry.getDocument()) )
                return null;

            Job job = (Job) entry.getEntity();
            double time = job.getEstimatedTime();
            Date start = job.getBeginDatePlanning();
            Date end = job.getEndDatePlanning();
            Employee employee = job.getEmployee();
            // Jobs with no time, a missing date or employee, reversed dates, closed status, or
            // unlimited planning are not checked.
            if( time <= 0 || start == null || end == null || employee == null )
                return null;

            if( end.before( start ) )
                return null;
            
            if(job.isClosed())
                return null;

            if( employee.getUnlimitedPlanable() || (Employees.isAbstract(employee.getStatus()) && projectile.getSettings().getuseAbstractEmployeesUnlimited()) )
                return null;

            // starting an empty map, so the calculations done here have no influence to other calculations
            SortedMap<DateTime, Document> projectsCache = new TreeMap<>();
            JobTimeCalculation result = calculateTime( employee, start, end, time, projectsCache );
            DateTime calculatedEnd = result.calculatedEnd;
            double calculatedTime = result.calculatedTime;
            // The job overruns when the calculated end falls after the planned end, or when the
            // calculated end has year 1, which this method treats as "time could not be placed"; a
            // year above 1 is required before the calculated end is written back.
            if( end.compareTo( calculatedEnd.getTime() ) < 0 || calculatedEnd.get( Calendar.YEAR ) == 1 )
            {
                // Only a response setting of 2 makes an overrun act here; every other setting lets
                // the job pass this check unchanged.
                if( projectile.getSettings().getEstimatedTimeCheckResponse() != 2 )
                    return null;

                if( checkTimeMode == CheckTimeMode.ChangeEnd
                    || isUserPrefConfig( "menu", "calcEndDates",
                        config.getCalcEndDates() ) )
                {
                    if( calculatedEnd.get( Calendar.YEAR ) > 1 )
                    {
                        entry.setAutoMove( false );
                        entry.setFieldValue( "end", new Value( calculatedEnd ) );
                        entry.setAutoMove( true );
                    }
                    else
                    {
                        // With no usable end date the time is adjusted instead; a single-job
                        // process carries the estimate on the process row, otherwise the job row
                        // holds it.
                        ProcessEntry process = (ProcessEntry) getParentView( entry.getRef() );
                        if( process.isSingle() )
                        {
                            process.setFieldValue( "EstimatedTime", new Value( calculatedTime ) );
                        }
                        else
                        {
                            entry.setFieldValue( "EstimatedTime", new Value( calculatedTime ) );
                        }

                        ViewDialog dialog = new ViewDialog( (byte) 2,
                            application.getCaption( "ProjectPlanning", "Abandoned time check" ),
                            null );
                        showDialog(dialog);
                    }
                }
                else if( checkTimeMode == CheckTimeMode.ChangeTime )
                {
                    ProcessEntry process = (ProcessEntry) getParentView( entry.getRef() );
                    if( process.isSingle() )
                    {
                        process.setFieldValue( "EstimatedTime", new Value( calculatedTime ) );
                    }
                    else
                    {
                        entry.setFieldValue( "EstimatedTime", new Value( calculatedTime ) );
                    }
                }
                else if( checkTimeMode == CheckTimeMode.Ignore )
                {
                    // In Ignore mode an overrun is dropped only when it stays within the tolerance
                    // the employee's calendar allows; larger overruns are still reported.
                    if( de.norvovex.project.Job.ignoreTimeExceeding( employee, time, calculatedTime ) )
                    {
                        return null;
                    }
                }
                else
                {
                    // The default mode, ShowDialog, falls through to here and reports the overrun,
                    // so beforeSave refuses to save until the user picks a mode.
                    double maxTimeExceeding = employee.getCalendar().getMaxTimeExceeding();
                    return new Exceeding( entry, time, calculatedTime, maxTimeExceeding );
                }
            }
        }

        return null;
    }
    
}
