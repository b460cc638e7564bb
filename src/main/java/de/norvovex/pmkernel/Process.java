package de.norvovex.pmkernel;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.datastore.views.VirtualProcesses;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.ComparableUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.range.Ranges;
import com.infodesire.v20.util.range.SimpleRange;
import com.infodesire.v20.util.range.SimpleRangeEnd;
import com.infodesire.v20.util.range.SimpleRanges;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.consolidator.LastEstimation;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.OccupationDocument;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;
import de.norvovex.pmkernel.info.ProgressImpl;
import de.norvovex.pmkernel.model.Container;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.pmkernel.model.GanttModel;
import de.norvovex.pmkernel.util.JobUtils;
import de.norvovex.project.JobNumberChecker;
import de.norvovex.projectPlanning.util.ProjectPlanningUtils;
import de.norvovex.projectile.Projectile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Abstraction of a 'Process' entity.<br><br>
 *
 * A process groups the records of the Job table which share the same value
 * of the field ProcessId. Most values of a process are read from its first job
 * and written to all of its jobs.
 */
public class Process implements Linkable, Container, Entity {
    
    private static final long serialVersionUID = 1;
    
    /**
     * Process document, if this process was created from one. Else null.
     */
    private Document document;
    
    /**
     * Application, if known. Else null. Use getApplication() instead of accessing this field directly.
     */
    private transient Application application1;
    
    /**
     * Datastore, if known. Else null. Use getDatastore() instead of accessing this field directly, since
     * there is the logic for accessing the default datastore of the application.
     */
    private transient Datastore datastore1;
    
    /**
     * The project this process refers to.
     */
    private Project project;
    
    /**
     * The process document, followed from the 'Process' link of the first job.
     */
    private Document processDocument;

    /**
     * All jobs associated with this process. 
     */
    private EntityList<Job> jobs;
    
    // id of this process. This is the same as jobs(0).ProcessId
    private String id;
    
    // incoming timings of the process. If this is null, reload from database
    private EntityList<ProjectTiming> incomingTimings;
    
    // outgoing timings of the process. If this is null, reload from database
    private EntityList<ProjectTiming> outgoingTimings;
    
    private EntityAddress entityAddress;

    public EntityType getEntityType() {
        return EntityType.PROCESS;
    }

    /**
     * Return the id of this process.
     * @see Process
     * @return id
     */
    public String getId() {
    	
    	// The id is taken lazily from the process document only when data views are not globally
    	// active. A document of type Process stores it in ProcessId, a PlanProcess in Id; any
    	// other type leaves the id null.
    	if( id == null && !DataViewServiceImpl.isGloballyActive() && document != null ) {
    		
    		if( document.getType().equals( "Process" ) )
    			id = document.stringValue( "ProcessId" );
    		else if( document.getType().equals( "PlanProcess" ) )
    			id = document.stringValue( "Id" );
    		
    	}
    	
        return id;
    }

    /**
     * Get the jobs of this process. Cache jobs or reload them from datastore, if necessary
     * @return jobs
     */
    public EntityList<Job> getJobs() {
        return getJobs( null );
    }

    public EntityList<Job> getJobs( EntityCache cache ) {
        if( jobs == null ) {
            loadJobs( cache );
        }
        return jobs;
    }

    /**
     * Set the jobs associated with this process. Saving the process makes all of the jobs share the same ProcessId and ProcessNumber.
     * @param jobs jobs associated with this process
     * @see #save()
     */
    public void setJobs( EntityList<Job> jobs ) {
        this.jobs = jobs;
    }
    
    public boolean getHasSapCommissionNumber() {
        if( getJobs().size() == 0 )
            return false;
        else return ((Job)(getJobs().getEntity(0))).getHasSapCommissionNumber();
    }
    
    public String getSapCommissionNumber() {
        if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getSapCommissionNumber();
    }    
    
    public void setSapCommissionNumber( String sapCommissionNumber ) {
        for( int i = 0; i < getJobs().size(); i++ ) {
            ((Job)(getJobs().getEntity(i))).setSapCommissionNumber( sapCommissionNumber );
        }
        
    }

    
    /**
     * Get the description of this process. Returns the description of the first associated job.
     * @return description
     */
    public String getDescription() {
        if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getDescription();
    }

    /**
     * Set the description of all jobs associated to this process.
     * 
     * @param description description to set
     */
    public void setDescription( String description ) {
    	
    	// The document is only written when virtual processes are off. The jobs are updated in
    	// every case.
    	if( !VirtualProcesses.active() && document != null ) { 
    		document.setValue( "Description", description );
    	}
    	
        for( int i = 0; i < getJobs().size(); i++ ) {
            ((Job)(getJobs().getEntity(i))).setDescription( description );
        }
        
    }


	public EntityList<ProjectTiming> getIncomingTimings( EntityCache entityCache ) {
	    if( incomingTimings == null ) {
	        loadIncomingTimings( entityCache );
	    }
	    return incomingTimings;
	}
	
	public void setIncomingTimings( EntityList<ProjectTiming> incomingTimings ) {
	    this.incomingTimings = incomingTimings;
	}

	public EntityList<ProjectTiming> getOutgoingTimings( EntityCache entityCache ) {
        if( outgoingTimings == null ) {
            loadOutgoingTimings( entityCache );
        }
        return outgoingTimings;
    }
	
	public void setOutgoingTimings( EntityList<ProjectTiming> outgoingTimings ) {
		this.outgoingTimings = outgoingTimings;
	}

	
	/**
	 * Get the associated project. Returns the project of the first associated job.
	 * @return project
	 */
	public Project getProject() {
		
		// all project values must be set in all jobs, so we can use the value of the first job
	    if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getProject();
	}


	/**
	 * Get the associated occupation. Returns the occupation of the first associated job.
	 * @return occupation
	 */
	public Occupation getOccupation() {
	    if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getOccupation();
	}


	/**
	 * Set the occupation of all jobs associated to this process.
	 * @param occupation occupation to set.
	 */
	public void setOccupation( Occupation occupation ) {
		
		// Same guard as in setDescription: the document is written only with virtual processes
		// off.
		if( !VirtualProcesses.active() && document != null ) {
			
			// No occupation stores the byte value 8 instead of a link.
			if( occupation == null )
				document.setValue( "Occupation", new Value( (byte) 8 ) );
			else
				document.setValue( "Occupation", ((OccupationDocument)occupation).getDocument().createDocumentLink() );
			
		}
		
	    for( int i = 0; i < getJobs().size(); i++ ) {
            ((Job)(getJobs().getEntity(i))).setOccupation( occupation );
        }
	}


    public String toString () {
        return getCaption( true );
    }


    public Date getBeginDatePlanning() {
        if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getBeginDatePlanning();
    }
    
    public void setBeginDatePlanning( Date beginDatePlanning ) {
        for( Iterator i = getJobs().iterator(); i.hasNext(); ) {
            Job job = (Job)i.next();
            job.setBeginDatePlanning( beginDatePlanning );
        }
    }
    
    public double getBeginTime() {
        if( getJobs().size() == 0 )
            return 0;
        else return ((Job)(getJobs().getEntity(0))).getBeginTime();
    }
    
    public void setBeginTime( double beginTime ) {
        for( int i = 0; i < getJobs().size(); i++ ) {
            ((Job)(getJobs().getEntity(i))).setBeginTime( beginTime );
        }        
    }
    
    public Date getEndDatePlanning() {
        if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getEndDatePlanning();
    }
    
    public void setEndDatePlanning( Date endDatePlanning ) {
        for(Iterator jobIterator = getJobs().iterator(); jobIterator.hasNext(); ) {
            Job job = (Job)jobIterator.next();
            job.setEndDatePlanning( endDatePlanning );
        }
    }
    
    /**
     * Without jobs, the end time defaults to 1, the end of the day, while the begin time defaults
     * to 0.
     */
    public double getEndTime() {
        if( getJobs().size() == 0 )
            return 1;
        else return ((Job)(getJobs().getEntity(0))).getEndTime();
    }
    
    public void setEndTime( double endTime ) {
        for( int i = 0; i < getJobs().size(); i++ ) {
            ((Job)(getJobs().getEntity(i))).setEndTime( endTime );
        }        
    }
    
    /**
     * True only when every job has a closing date. A process without jobs counts as not closed.
     */
    public boolean getIsClosed() {
        if( getJobs().size() == 0 )
            return false;
        else {
	        for( int i = 0; i < getJobs().size(); i++ ) {
	            if( ((Job)(getJobs().getEntity(i))).getClosed() == null )
	                return false;
	        }
	        return true;
        }
    }
    
    public Date getClosed() {
        if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getClosed();
    }
    
    public void setClosed( Date closed ) {
        for( int i = 0; i < getJobs().size(); i++ ) {
            ((Job)(getJobs().getEntity(i))).setClosed( closed );
        }        
    }
    
    public boolean getFixed() {
        if( getJobs().size() == 0 )
            return false;
        else return ((Job)(getJobs().getEntity(0))).getFixed();
    }
    
    public void setFixed( boolean fixed ) {
        for( int i = 0; i < getJobs().size(); i++ ) {
            ((Job)(getJobs().getEntity(i))).setFixed( fixed );
        }        
    }
    public String debug() {
        return toString() + " " + new DateTime( getBeginDatePlanning() ).getDateString() + " - " + new DateTime( getEndDatePlanning() ).getDateString() + " " + getEstimatedTime() + " h";
    }
    
    public String getNumber() {
        if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getProcessNumber();
    }
    
    public boolean getHasResponsible(){
        if( getJobs().size() == 0 )
            return false;
        else return ((Job)(getJobs().getEntity(0))).getHasResponsible();
    }
    
    public Employee getResponsible(){
        if( getJobs().size() == 0 )
            return null;
        else return ((Job)(getJobs().getEntity(0))).getResponsible();
    }
    
    public boolean getHasCustomerApproved(){
        if( getJobs().size() == 0 )
            return false;
        else return ((Job)(getJobs().getEntity(0))).getHasCustomerApproved();
    }    
    
    /**
     * Without jobs the process counts as approved.
     */
    public boolean getCustomerApproved(){
        if( getJobs().size() == 0 )
            return true;
        else return ((Job)(getJobs().getEntity(0))).getCustomerApproved();
    }    
    
    
    /**
     * Convenient alias for {@link #getBeginDatePlanning()} and {@link #getBeginTime()}.
     * 
     * @return A PersonDayTime object representing the start of this process.
     */
    public PersonDayTime getStartTimepoint() {
        Date day = getBeginDatePlanning();
        if( day == null )
            return null;
        double dayPart = getBeginTime();
        return new PersonDayTime( day, dayPart );
    }
    
    /**
     * Convenient alias for {@link #getEndDatePlanning()} and {@link #getEndTime()}.
     * 
     * @return A PersonDayTime object representing the end of this process.
     */
    public PersonDayTime getEndTimepoint() {
        Date day = getEndDatePlanning();
        if( day == null )
            return null;
        double dayPart = getEndTime();
        // A missing end time on the first job means the end of the day (1).
        if( getIsNull_EndTime() )
            dayPart = 1;
        return new PersonDayTime( day, dayPart );
    }
    
    public boolean getIsNull_EndTime() {
        if( getJobs().size() == 0 )
            return true;
        else return ((Job)(getJobs().getEntity(0))).getIsNull_EndTime();
    }
    
    
    public void setStartTimepoint( PersonDayTime startTimepoint ) {
        for( Iterator jobIterator = getJobs().iterator(); jobIterator.hasNext(); ) {
            Job job = (Job)jobIterator.next();
            job.setStartTimepoint( startTimepoint );
        }
    }
    
    
    public void setEndTimepoint( PersonDayTime endTimepoint ) {
        for( Iterator jobIterator = getJobs().iterator(); jobIterator.hasNext(); ) {
            Job job = (Job)jobIterator.next();
            job.setEndTimepoint( endTimepoint );
        }        
    }
    
    public int hashCode() {
    	return getEntityAddress().hashCode();
    }
    
    /**
     * Equality is by entity address. A non-Entity argument throws ClassCastException, and a null
     * argument throws NullPointerException.
     */
    public boolean equals( Object obj ) {
    	return getEntityAddress().equals( ((Entity) obj).getEntityAddress());
    }

    public EntityAddress getEntityAddress() {
        // The address is created once and kept, so it reflects the process as it was at first
        // call.
        if(entityAddress==null) entityAddress=new EntityAddress(this);
        return entityAddress;
    }


	public double getEstimatedTime() {
        double estimatedTime = 0.0;
        for(int i=0; i<getJobs().size(); i++) {
            estimatedTime += ((Job)getJobs().getEntity(i)).getEstimatedTime();
        }
        return estimatedTime;
    }

	public double getActualTime() {
		
		// While data views are not globally active and a document is present, the document's
		// ActualTime is used instead of the sum over the jobs.
		if( !DataViewServiceImpl.isGloballyActive() && document != null ) {
			return document.doubleValue( "ActualTime" );
		}
		
        double actualTime = 0.0;
        for(int i=0; i<getJobs().size(); i++) {
            actualTime += ((Job)getJobs().getEntity(i)).getActualTime();
        }
        return actualTime;
	}
	
	public double getTimeToCompletion() {
        double rest = 0.0;
        for(int i=0; i<getJobs().size(); i++) {
            rest += ((Job)getJobs().getEntity(i)).getTimeToCompletion();
        }
        return rest;
    }

    public void notifyAdd(EntityList entityList, int index, Entity entity) { }
    public void notifyRemove(EntityList entityList, int index, Entity entity) { }
    
    public double getTargetTime() {
        double estimatedTime = 0.0;
        for(int i=0; i<getJobs().size(); i++) {
            estimatedTime += ((Job)getJobs().getEntity(i)).getTargetTime();
        }
        return estimatedTime;
    }

    public int getGanttDepth( Map cache, GanttRelevantEntities relevantEntities ) throws CircleException {
        GanttModel gantt = new GanttModel();
        return gantt.getDepth( this, cache, relevantEntities );
    }

    public TimePeriod findEarliest( Date limit, Map<Entity, TimePeriod> cache, boolean ignoreEmployeeRestrictions, boolean ignoreBuffers ) {
        
        Date startNotEarlierThan = limit;
        Date endNotEarlierThan = limit;
        
        // The cache holds one result per entity across the recursion into predecessors, so each
        // predecessor is computed only once per cache.
        TimePeriod result = (TimePeriod) cache.get(this);
        if(result!=null) {
            return result;
        }
        
        // Three cases. A closed process spans from its first tracking entry to its closing date.
        // An open, unfixed process is pushed back by its predecessors. Anything else keeps its
        // planned dates.
        if( getIsClosed() ) {
        	
            Date start = findFirstTracking();
            Date end = getClosed();
            // A closed process without any tracking entry collapses to its closing date.
            if( start == null )
                start = end;
            result = new TimePeriod( new DateTime( start ), new DateTime( end ) );
            
        }
        else if( !getFixed() && getClosed() == null ) {
        	
        	// get the earliest possible date for this process
        	
            EntityList<ProjectTiming> incoming = getIncomingTimings( null );
            for( int i = 0; i<incoming.size(); i++ ) {
                
                ProjectTiming timing = (ProjectTiming)incoming.getEntity( i );
                Entity predecessor = timing.getSource();
                String projectOrder = timing.getProjectOrder();
                
                // 'date' will be the earliest date for 'projectOrder'
                Date date = null;
                // Predecessors other than milestones and processes leave 'date' null before the
                // buffer and the max below are applied.
                if( predecessor.getEntityType() == EntityType.MILESTONE 
                ) {
                    date = ((Milestone)predecessor).findEarliest( 
                		limit, cache, ignoreEmployeeRestrictions, ignoreBuffers 
                		);
                }
                else if( predecessor.getEntityType() == EntityType.PROCESS )
                {
                    Process predecessorProcess = (Process)predecessor;
                    TimePeriod predecessorPeriod = predecessorProcess.findEarliest( 
                    		limit, cache, ignoreEmployeeRestrictions, ignoreBuffers 
                    		);
                    // For StartStart and StartEnd the predecessor's start is the reference point;
                    // for the other orders it is the predecessor's end.
                    if( projectOrder.equals( "StartStart" ) || projectOrder.equals( "StartEnd" ) )
                        date = predecessorPeriod.getStart().getTime();
                    else date = predecessorPeriod.getEnd().getTime();
                }
                
                if( !ignoreBuffers ) {
                	date = timing.applyMinBufferTime( date, true );
            	}
                
                // StartStart and EndStart constrain this process's start; StartEnd and EndEnd
                // constrain its end.
                if( projectOrder.equals( "StartStart" ) || projectOrder.equals( "EndStart" ) )
                    startNotEarlierThan = DateUtils.getMax( startNotEarlierThan, date );
                else
                    endNotEarlierThan = DateUtils.getMax( endNotEarlierThan, date );
            }
            
            // The end may never lie before the start, so the end bound is raised to at least the
            // start bound.
            endNotEarlierThan = DateUtils.getMax( startNotEarlierThan, endNotEarlierThan );
            result = new TimePeriod( startNotEarlierThan, endNotEarlierThan );
            
        }
        else {
            result = new TimePeriod( new DateTime( getBeginDatePlanning() ), new DateTime( getEndDatePlanning() ) );
        }
        
        // The result is cached before returning, including the closed and fixed cases.
        cache.put(this, result);
        return result;
        
    }

    public Date findFirstTracking() {
        Date result = null;
        for( int i = 0; i < getJobs().size(); i++ ) {
            Date date = ((Job)getJobs().getEntity(i)).findFirstTracking();
            // A job without tracking resets the result to null only while no date has been found
            // yet. Otherwise the earliest non-null date wins.
            if( result == null || result != null && date != null && date.before( result ) )
                result = date;
        }
        return result;
    }

    public Date findLastTracking() {
        Date result = null;
        for( int i = 0; i < getJobs().size(); i++ ) {
            Date date = ((Job)getJobs().getEntity(i)).findLastTracking();
            // Mirror of findFirstTracking: the latest non-null date wins.
            if( result == null || result != null && date != null && date.after( result ) )
                result = date;
        }
        return result;
    }
    
    public double getPlannedTime() {
        double result = 0;
        EntityList jobs = getJobs();
        for( int i = 0; i < jobs.size(); i++ ) {
            Job job = (Job)jobs.getEntity( i );
            result += job.getPlannedTime();
        }
        return result;
    }


    public void setPlannedTime( double time ) {
        EntityList jobs = getJobs();
        // Dividing the total evenly: 12 h over 3 jobs gives each job 4 h. With no jobs, size() is
        // 0, which gives Infinity or NaN, but the loop never runs, so nothing is stored.
        double timeEach = time / jobs.size();
        for( int i = 0; i < jobs.size(); i++ ) {
            Job job = (Job)jobs.getEntity( i );
            job.setPlannedTime( timeEach );
        }
    }


    public double getPlannedTime( Projectile projectile, PersonDayTime start, PersonDayTime end, ComputationCache computationCache, boolean considerAbsences ) {
        double result = 0;
        EntityList jobs = getJobs();
        for( int i = 0; i < jobs.size(); i++ ) {
            Job job = (Job)jobs.getEntity( i );
            result += job.getPlannedTime( projectile, start, end, computationCache, considerAbsences );
        }
        return result;
    }
    
    
    public double getPlannedTime( Projectile projectile, Date start, Date end, ComputationCache computationCache, boolean considerAbsences ) {
        return getPlannedTime( projectile, new PersonDayTime( start, 0 ), new PersonDayTime( end, 1 ), computationCache, considerAbsences );
    }
    
    public void setPlannedTime( Projectile projectile, PersonDayTime start, PersonDayTime end, double time, ComputationCache computationCache, boolean considerAbsences ) {
        EntityList jobs = getJobs();
        // Same even split as setPlannedTime(double) within the given period: 12 h over 3 jobs is 4
        // h per job.
        double timeEach = time / jobs.size();
        for( int i = 0; i < jobs.size(); i++ ) {
            Job job = (Job)jobs.getEntity( i );
            job.setPlannedTime( projectile, start, end, timeEach, computationCache, considerAbsences );
        }
    }
    
    
    public Ranges<PersonDayTime> getBreaks() {
        
        SimpleRanges<PersonDayTime> ranges = new SimpleRanges<PersonDayTime>();
        EntityList<Job> jobs = getJobs();
        for( int j = 0; j < jobs.size(); j++ ) {
            Job job = jobs.getEntity( j );
            ranges.addAll( job.getNonBreaks() );
        }
        
        // Without any planned non-break ranges, the whole process period is used as one range.
        if( ranges.size() == 0 ) {
            // no planned times: use the whole period of the process
            if( ComparableUtils.compare( getStartTimepoint(), getEndTimepoint() ) > 0 ) {
                BsmLogger.logger.fatal( "Error in " + this + " end before start" );
                BsmLogger.logger.fatal( "Will fix and continue" );
                PersonDayTime start = getStartTimepoint();
                PersonDayTime end = getEndTimepoint();
                setStartTimepoint( end );
                setEndTimepoint( start );
            }
            ranges.add( new SimpleRange<PersonDayTime>( getStartTimepoint(), true, getEndTimepoint(), true ) );
            // Without estimated time, the single whole-period range is returned as it stands, not
            // inverted into breaks.
            if( getEstimatedTime() == 0.0 ) {
				return ranges;
            }
        }
        
        // The bounds span both the planned ranges and the planned begin and end, so gaps at either
        // edge also count as breaks.
        SimpleRangeEnd<PersonDayTime> low = new SimpleRangeEnd<PersonDayTime>( ComparableUtils.getMin( ranges.getLowValue(), new PersonDayTime( getBeginDatePlanning(), getBeginTime() ) ), true, true );
        SimpleRangeEnd<PersonDayTime> high = new SimpleRangeEnd<PersonDayTime>( ComparableUtils.getMax( ranges.getHighValue(), new PersonDayTime( getEndDatePlanning(), getEndTime() ) ), true, true );
        // Breaks are the gaps between the non-break ranges within those bounds.
        Ranges<PersonDayTime> breaks = ranges.invert( low, high );
        
        SimpleRanges<PersonDayTime> ranges1 = new SimpleRanges<PersonDayTime>();
        for( Iterator iterator = breaks.iterator(); iterator.hasNext(); ) {
            Range<PersonDayTime> range = (Range<PersonDayTime>)iterator.next();
            PersonDayTime breakStart = range.getLowValue();
            // Each break's start and end are normalized before the break is stored.
            breakStart = ProjectPlanningUtils.normalizeStart( breakStart );
            PersonDayTime breakEnd = range.getHighValue();
            breakEnd = ProjectPlanningUtils.normalizeEnd( breakEnd );
            ranges1.add( new SimpleRange<PersonDayTime>( breakStart, true, breakEnd, true ) );
        }
        
        return ranges1;
        
    }
    
    
    /**
     * @see de.norvovex.pmkernel.Linkable#findNumberOfWaitingMilestones(java.util.Map)
     */
    public int findNumberOfWaitingMilestones( Map cache ) {
        
        Integer result = (Integer)cache.get( this );
        
        if( result == null ) {
            
            int subResult = 0;
            
            // looking for the maximum of all
            EntityList outgoingTimings = getOutgoingTimings( null );
            for( int i = 0; i < outgoingTimings.size(); i++ ) {
                ProjectTiming outgoingTiming = (ProjectTiming)outgoingTimings.getEntity( i );
                Linkable successor = outgoingTiming.getTarget();
                // The result is the maximum over all successors; each result is cached per entity.
                subResult = Math.max( subResult, successor.findNumberOfWaitingMilestones( cache ) );
            }
            
            result = new Integer( subResult );
            
            cache.put( this, result );
            
        }
        
        return result.intValue();
        
    }
    
    
    /**
     * @return true, if all incoming timings with a StartStart or EndStart relation point onto a Linkable which:
     * - Process: got a first tracking entry (StartStart) or has been finished (EndStart)
     * - Milestone: has been reached (achieved)
     */
    public boolean findStartAllowed() throws CircleException {
        return findAllowedImpl( true );
    }
    
    /**
     * @return true, if the start is allowed and all incoming timings with a StartEnd or EndEnd relation point onto a Linkable which:
     * - Process: got a first tracking entry (StartEnd) or has been finished (EndEnd)
     * - Milestone: has been reached (achieved)
     */
    public boolean findEndAllowed() throws CircleException {
        // The end requires the start conditions too, so StartStart and EndStart links also gate
        // the end.
        return findStartAllowed() && findAllowedImpl( false );
    }
    
    private boolean findAllowedImpl( boolean start ) throws CircleException {
        
        EntityList<ProjectTiming> incomingTimings = getIncomingTimings( null );
        for( int i = 0; i < incomingTimings.size(); i++ ) {
            
            ProjectTiming link = (ProjectTiming)incomingTimings.getEntity( i );
            String order = link.getProjectOrder();
            // Start checks look at StartStart and EndStart links; end checks look at StartEnd and
            // EndEnd links. Links of any other type are ignored.
            if( start && (order.equals( "StartStart" ) || order.equals( "EndStart" )) || !start && (order.equals( "StartEnd" ) || order.equals( "EndEnd" )) ) {
                
                Linkable predecessor = link.getSource();
                
                if( predecessor.getEntityType() == EntityType.MILESTONE 
                ) {
                    if( !((Milestone)predecessor).findMilestoneReached() )
                        return false;
                }
                else if( predecessor.getEntityType() == EntityType.PROCESS )
                {
                    Process process = (Process)predecessor;
                    // A Start* link needs a tracking entry on the predecessor; an End* link needs
                    // all of its jobs closed.
                    if( order.equals( "StartStart" ) || order.equals( "StartEnd" ) ) {
                        if( process.findFirstTracking() == null )
                            return false;
                    }
                    else {
                        if( !process.getIsClosed() )
                            return false;
                    }
                }
            }
            
        }
        
        return true;
        
    }
    
    
    public LastEstimation findLastEstimation( Date date, TimeTrackingCache cache ) {
        
        LastEstimation lastEstimation = null;
        
        for( int i = 0; i < getJobs().size(); i++ ) {
            LastEstimation timeTracking = ((Job)getJobs().getEntity( i )).findLastEstimation( date, cache );
            if( timeTracking != null ) {
                // The estimation with the latest date wins across jobs. Jobs with none are
                // skipped.
                if( lastEstimation == null || timeTracking.getDate().after( lastEstimation.getDate() ) ) {
                    lastEstimation = timeTracking;
                }
            }
        }
        return lastEstimation;
        
    }
    
    
    public Progress findProgress( Date date, TimeTrackingCache timeTrackingCache ) {
        
        Progress total = new ProgressImpl( null, null );
        
        // total actual time is the sum of all jobs still running at the given date
        double totalActualTime = 0;
        EntityList jobs = getJobs();
        for( int i = 0; i < jobs.size(); i++ ) {
            Job job = (Job)jobs.getEntity( i );
            Date closed = job.getClosed();
            // Only jobs still running at 'date' (not closed, or closed after it) count toward the
            // actual time.
            if( closed != null && date.before( closed ) || closed == null ) {
                totalActualTime += job.getActualTime();
            }
        }
        
        // Remaining time is summed over all jobs, closed ones included.
        double totalRestTime = getTimeToCompletion();
        double totalActualRest = totalActualTime + totalRestTime;
        
        // weight the progress of every running job by its share of actual and remaining time
        for( int i = 0; i < getJobs().size(); i++ ) {
            Job job = (Job)getJobs().getEntity( i );
            Date closed = job.getClosed();
            if( closed != null && date.before( closed ) || closed == null ) {
                
                double actualTime = job.getActualTime();
                double rest = job.getTimeToCompletion();
                double actualRest = 0;
                // Jobs closed after 'date' are still summed into the total, but their own
                // actualRest stays 0. They therefore add nothing to the weighted progress, only to
                // the denominator.
                if( job.getClosed() == null ) {
                    actualRest = actualTime + rest;
                }
                
                double weight = 0;
                // Weight is the job's share of actual plus remaining time. Example: 5 h out of 20
                // h gives 0.25. With a zero total every weight is 0.
                if( totalActualRest > 0 ) {
                    weight = actualRest / totalActualRest;
                }
                total.accumulate( job.findProgress( date, timeTrackingCache ), weight );
                
            }
        }
        
        return total;
        
    }
    
    
    public Application getApplication() {
        if( application1 == null ) {
            // Reads the jobs field directly without loading it, so it throws when jobs were never
            // loaded. It stays null when there are no jobs.
            Iterator jobIterator = jobs.iterator();
            if( jobIterator.hasNext() ) {
                Job job = (Job)jobIterator.next();
                application1 = job.getDocument().getApplication();
            }
        }
        return application1;
    }

    public void setApplication( Application application ) {
    	application1 = application;
    }

    /**
     * Constructs a new process, only knowing the datastore.
     * @param datastore associated datastore
     */
    public Process( Datastore datastore ) {
        this.datastore1 = datastore;
        application1 = datastore.getApplication();
    }
    
    /**
     * Constructs a new process, only knowing the datastore. It also has a project.
     * @param datastore associated datastore
     * @param project project of this process
     */
    public Process( Datastore datastore, Project project ) {
        this.project = project;
        this.datastore1 = datastore;
        application1 = datastore.getApplication();
    }

    /**
     * Constructs a new process, knowing its id and the datastore.
     * @param datastore associated datastore
     * @param id id of this process
     */
    public Process( Datastore datastore, String id ) {
    	
        // The project is cast to null so the (Datastore, Project) constructor is chosen over this
        // one.
        this( datastore, (Project) null );
        // setId also loads the jobs through getJobs and links each job back to this process.
        setId( id );
        
    }

    public Process( Document document ) {
        this.document = document;
        this.application1 = document.getApplication();
        this.datastore1 = document.getDatastore();
    }

    public Entity find( String id ) {
        Process process = new Process( getDatastore(), id );
        // An id without any jobs means no process is found.
        if( process.getJobs().size() == 0 )
            return null;
        return process;
    }

    private Datastore getDatastore() {
        if( datastore1 == null )
            datastore1 = getApplication().getDefaultDatastore();
        return datastore1;
    }

    protected void loadJobs( EntityCache cache ) {
    	
    	// Loading order: the process document first (only while data views are not globally
    	// active), then the project's jobs, and finally a query by ProcessId.
    	if( !DataViewServiceImpl.isGloballyActive() && document != null ) { 
    		loadJobsFromProcessDocument();
    	} else if( project != null ) {
    		loadJobsFromProject( cache );
        } else {
            loadJobsFromQuery();
        }
    }

	private void loadJobsFromQuery() {

		// fetch all jobs with the given processId
        Query query = Query.create( false, "Job" );
        query.add( Query.exp( "ProcessId", "=", Value.create( getId() ) ) );
        CollectionDocument jobDocuments = (CollectionDocument)getApplication().perform( query, getDatastore() );
        EntityList<Job> jobs = new EntityListImpl<Job>();
        for( int i = 0; i < jobDocuments.getDocumentCount(); i++ ) {
            jobs.add(new Job( jobDocuments.getDocument( i ) ) );
        }
        setJobs( jobs );
        
	}
    
    private void loadJobsFromProject( EntityCache cache ) {
    	
        EntityList<Job> jobs = new EntityListImpl<Job>();
        EntityList<Job> projectJobs = project.getJobs( cache );
        for(int i=0; i<projectJobs.size(); i++) {
            Job job = (Job)projectJobs.get( i );
            // Throws when a job of the project has no ProcessId.
            if(job.getProcessId().equals(getId())) {
                jobs.add( job );
            }
        }
        setJobs(jobs);
        
    }

    private void loadJobsFromProcessDocument() {

    	EntityList<Job> jobs = new EntityListImpl<Job>();
		for ( Document jobDoc : de.norvovex.project.Job.fetchJobsForProcess(document) ) {
			jobs.add( new Job( jobDoc ) );
		}
		setJobs( jobs );

	}    
    
    

    public void save() throws ApplicationException, DatastoreException {
        
    	// The process document is saved before the jobs, and only when virtual processes are off.
    	if( !VirtualProcesses.active() && document != null )
    		document.save( true, false );
    	
        EntityList<Job> jobs = getJobs();
        
        // synchronize processId and processNumber of all jobs to the first job in the list 
        if( jobs.size() > 0 ) {
            // The first job is the reference: its ProcessId and ProcessNumber win over whatever
            // the other jobs hold.
            Job job0 = (Job)jobs.getEntity( 0 );
            String processId = job0.getProcessId();
            String processNumber = job0.getProcessNumber();
            
            for( Job job : jobs ) {
                
            	JobNumberChecker checker = JobNumberChecker.getInstance( job.getApplication(), false );
            	checker.checkJobNumber( job.getDocument());
            	
            	job.save();
                
            }
            
            // The second pass copies ProcessId and ProcessNumber from the first job to every job
            // and saves again. The first pass checks the job numbers and saves each job as it
            // stands, so it must run before the ids are copied over.
            for( Job job : jobs ) { 
                
                job.setProcessId(processId);
                job.setProcessNumber(processNumber);
                
                job.save();
                
            }
            
        }
        
    }
    
    /**
     * Delete a process by deleting all its jobs.
     * @see de.norvovex.pmkernel.Entity#remove()
     */
    public void remove() throws ApplicationException, DatastoreException {
        for( int i = 0; i < getJobs().size(); i++ ) {
            ((Job)getJobs().getEntity( i )).remove();
        }
    }


    protected void loadIncomingTimings( EntityCache entityCache ) {
        setIncomingTimings( loadTimings( true, entityCache ) );
    }
    
    protected void loadOutgoingTimings( EntityCache entityCache ) {
        setOutgoingTimings( loadTimings( false, entityCache ) );
    }

    private EntityList<ProjectTiming> loadTimings(boolean in, EntityCache entityCache) {
        
        // collect the distinct linked entities; linked jobs are replaced by their process
        Map<String,Entity> uniqueEntities = new HashMap<String,Entity>();
        // the stored timing first found for each of them
        Map<String,Document> timingDocuments = new HashMap<String,Document>();
        
        EntityList jobs = getJobs();
        for( int j = 0; j < jobs.size(); j++ ) {
            Job job = (Job)jobs.get( j );
            Query query = Query.create( false, "ProjectTiming" );
            // Incoming timings are the ProjectTiming records whose JobB is one of our jobs.
            // Outgoing ones are those whose JobA is.
            query.add( Query.exp( in ? "JobB" : "JobA", "=", Value.create( job.getDocument().createDocumentLink() ) ) );
            CollectionDocument documents = (CollectionDocument)getApplication().perform( query, getDatastore() );
            for( int t = 0; t < documents.getDocumentCount(); t++ ) {
                Document document = documents.getDocument( t );
                try {
                    Entity entity = DocumentEntityFactory.load( document, in ? "JobA" : "JobB" );
                    // Linked jobs are replaced by their process, so several job links to the same
                    // process end up as one timing.
                    if( entity.getEntityType() == EntityType.JOB ) {
                        entity = ((Job)entity).getProcess( entityCache );
                    }
                    EntityAddress address = new EntityAddress( entity );
                    // Keyed by the formatted address, so duplicates collapse. The resulting order
                    // follows the HashMap and is not stable.
                    uniqueEntities.put( address.format(), entity );
                    timingDocuments.putIfAbsent( address.format(), document );
                } catch( BrokenLinkException ex ) {
                    getApplication().log( ex );
                }
            }
        }
        
        EntityList<ProjectTiming> result = new EntityListImpl<ProjectTiming>();
        for( Map.Entry<String,Entity> entry : uniqueEntities.entrySet() ) {
            Document document = timingDocuments.get( entry.getKey() );
            if( in )
                result.add( new ProjectTimingDocument( (Linkable)entry.getValue(), this, document ) );
            else
                result.add( new ProjectTimingDocument( this, (Linkable)entry.getValue(), document ) );
        }
        
        return result;
        
    }
    
    
    /**
     * Set the processId and propagate it to all jobs
     * @see Process.setJobs
     * @param id id of this process
     */
    public void setId( String id ) {
        this.id = id;
        // Every job is pointed back at this process.
        for(int i=0; i<getJobs().size(); i++) {
            ((Job)getJobs().get( i )).setProcess( this );            
        }
    }

	/**
	 * Merges all the validity issues of the jobs of this process together.
	 * 
	 * @see de.norvovex.pmkernel.Entity#checkValid()
	 */
    public DocumentValidity checkValid() {

    	DocumentValidity validity = null;
    	
        for( Job job : getJobs() ) {

        	DocumentValidity jobValidity = job.checkValid();
            if(jobValidity!=null) {
            	// The first non-null validity becomes the result and collects the others, so that
            	// job's own validity object is modified. Returns null when all jobs are valid.
            	if(validity==null)
            		validity = jobValidity;
            	else
            		validity.add( jobValidity );
            }
            
        }

        return validity;

    }

    /**
     * Return a human readable, nice general description of the process.
     * @param includeType if true, the caption is prefixed with the type name
     * @return The process caption.
     */
    public String getCaption( boolean includeType ) {

        EntityList<Job> jobs = getJobs();
        if( jobs.size() > 0 ) {

        	Job job = jobs.get( 0 );
        	
            String result = job.getProcessNumber() 
            + " " 
            + job.getDescription();

            if(includeType)
            	result = Loc.name( "Process" ).toString( getApplication() ) + " " + result;
            
            
            return result;
            
        }
        else return ( includeType ? getEntityType().toString() : "" ) + " " + getId();

    }

    /**
     * Reload the jobs of the process from the database and reset the timings.
     * 
     * @throws DatastoreException
     */
    public void reload() throws DatastoreException {
        for(Job job : getJobs()) {
            job.reload();
        }
        // Nulling the timings forces a reload from the database on next access.
        setIncomingTimings(null);
        setOutgoingTimings(null);
    }
    
    /**
     * Create the link to this process. 
     */
    public DocumentLink createLink() {
        // Throws when the process was not created from a document.
        return document.createDocumentLink();
    }
    
    public void setProject(Project project) {
        this.project = project;
        for (Job job : getJobs()) {
        	job.setProject( project );
        }
    }

    
    /**
     * Cache for the list of automatically numbered fields, when a certain job number changes.
     */
    private static Map<String,Set<String>> autoNumbersOnChange = new HashMap<String,Set<String>>();
    
    /**
     * Get all autonumbers that must be updated, when the given number changes. The list is cached in the static variable autoNumbersOnChange. Contents: key of the field e.g. "ProcessNumber" or "JobNumber21", value is 
     * list of the fields wich must be updated as well 
     */
    public static Set getAutoNumbersOnChange( Application application, String changedField ) {

    	Set<String> autoNumbers = autoNumbersOnChange.get(changedField);
        if( autoNumbers == null ) {
        	
            autoNumbers = new HashSet<String>();
            autoNumbersOnChange.put( changedField, autoNumbers );
            DocumentTemplate jobTemplate = application.getTemplate( "Job" );
            // Throws when the Job template has no such field.
            Value autoNumberOnChange = jobTemplate.getField(changedField).getProperty("AutoNumberOnChange");
            if(autoNumberOnChange!=null) {
                // Field names may be separated by spaces, commas or semicolons.
                StringTokenizer tokens = new StringTokenizer(autoNumberOnChange.stringValue()," ,;");
                while(tokens.hasMoreTokens()) {
                    autoNumbers.add(tokens.nextToken());
                }
            }
            
        }
        
        return autoNumbers;
        
    }


	public Document getDocument() {
		
		EntityList<Job> jobs = getJobs();
		if( jobs.size() > 0)
			return jobs.get(0).getDocument();
		else
			return null;
		
	}

	public void saveProgress( Progress progress, Date date, boolean independentStateAndTimeToCompletion ) throws DatastoreException, ApplicationException {
  		
  		// state of the process
  		double state = 0;
  		// Without an entered state, the state is derived from the entered time to completion,
  		// where a missing value counts as 0.
  		if( progress.getState() == null ) {
  			
  			// derive the state from the entered time to completion
	        double timeToCompletion = progress.getTimeToCompletion() == null ? 0 : progress.getTimeToCompletion().doubleValue();
	        state = JobUtils.calculateStateFromTimeToCompletion( this, date, timeToCompletion, TimeTrackingCache.NO_CACHE );
            
  		}
  		else
  			state = progress.getState();  			
  		
		// The entered time to completion is the total to split. A missing entry counts as 0.
		double totalActualRest = progress.getTimeToCompletion() == null ? 0 : progress.getTimeToCompletion().doubleValue();
		double totalEstimatedTime = getEstimatedTime();
		boolean oneJobWithoutActualTime = false;
		
		List<Job> runningJobs = new ArrayList<Job>();
		for( Job job : getJobs() ) {
			
			Date closed = job.getClosed();
			// A job counts as running at 'date' when it is not closed, or was closed after that
			// date. The same rule is used in findProgress.
			if( closed != null && date.before( closed ) || closed == null ) {
				
            	runningJobs.add( job );
            	
            	if ( job.getActualTime() == 0.0 ) {
	        		oneJobWithoutActualTime = true;
	        	}
            	
            }
			
		}
		
		// Number of running jobs. The split weights fall back to 1/max, so this is never zero
		// inside the loop.
		int max= runningJobs.size();
			
		for( Job job : runningJobs ) {
			
			Double stateDouble = null;

			// save the state per job only if the total progress has a state or
			// state and time to completion are not independent
			if( !independentStateAndTimeToCompletion || progress.getState() != null )
				stateDouble = new Double( state );
			
        	Double timeToCompletionDouble = null;
        	// With several running jobs the entered time to completion must be split among them. A
        	// single running job takes the value unchanged (see the else branch).
        	if( max > 1 ) {
	        	if( !independentStateAndTimeToCompletion ) {

		            // time to completion, when the user has entered a value or has not entered a positive state
	        		if( progress.getTimeToCompletion() != null && progress.getTimeToCompletion().doubleValue() != 0 || progress.getState() == null || !(progress.getState().doubleValue() > 0)  ) {
	        		
		            	// distribute the time to completion by the rest calculated from each job's actual time and the state
			            double actualTime = job.getActualTime();
			            double calculatedlRest = 0;
			            
			            // Rest derived from the state as a fraction: actual 6 h at state 0.6 gives
			            // 6/0.6 - 6 = 4 h still to do. A state or actual time of zero leaves the
			            // rest at 0 and avoids a division by zero.
			            if(state!=0 && actualTime!=0)
			            	calculatedlRest = actualTime / state - actualTime;
			            
			            double weight = 0;
			            // Weights are tried in order: derived rest over the entered total, then
			            // the job's share of the estimated time, then an even split. The first is
			            // skipped as soon as one running job has no actual time yet. Example: 4 h
			            // rest of an entered 10 h gives a weight of 0.4.
			            if( !oneJobWithoutActualTime && calculatedlRest > 0 && totalActualRest > 0 )
			            	weight = calculatedlRest / totalActualRest;
			            else if( totalEstimatedTime > 0 )
			            	weight = job.getEstimatedTime() / totalEstimatedTime;
			            else
			            	weight = 1.0 / max;
			            // When the state is unset, progress.getTimeToCompletion() may be null on
			            // this path; the entered total then counts as 0.
			            timeToCompletionDouble = new Double( weight * totalActualRest );
	        			
		            }
		            else {

		            	// calculate the time to completion of the job from the entered state
		            	timeToCompletionDouble = new Double( JobUtils.calculateTimeToCompletionFromState( job, date, state, TimeTrackingCache.NO_CACHE ) );
		            	
		            }
					
	            }
	            else {
	            	
		            // distribute the entered time to completion by the actual and remaining time of each job
	            	if( progress.getTimeToCompletion() != null ) {
			            
		            	double actualTime = job.getActualTime();
						double rest = job.getTimeToCompletion();
	            		// In independent mode each job's share is its own actual plus remaining
	            		// time over the entered total. Example: a job with 3 h actual and 2 h
	            		// rest, out of an entered 10 h, gets 5/10 of 10 h = 5 h.
	            		double actualRest = actualTime + rest;
						double weight = 0;
						// A non-positive entered total leaves the weight 0, so the job's time to
						// completion is set to 0.
						if( totalActualRest > 0 )
							weight = actualRest / totalActualRest;
						timeToCompletionDouble = new Double( weight * progress.getTimeToCompletion().doubleValue() );
	            		
	            	}
	            	
	            }
        	}
        	else {
        		
        		// one running job only
        		
        		if( !independentStateAndTimeToCompletion ) {

            		// the user has not entered a time to completion => recalculate that from the state
			    	if( progress.getTimeToCompletion() == null )
			    		timeToCompletionDouble = new Double( JobUtils.calculateTimeToCompletionFromState( job, date, state, TimeTrackingCache.NO_CACHE ) );
	            	else
		                timeToCompletionDouble = progress.getTimeToCompletion();
	            	
        		}
        		else 
	                timeToCompletionDouble = progress.getTimeToCompletion();
        		
        	}
            
        	Progress jobProgress = new ProgressImpl( stateDouble, timeToCompletionDouble );
        	job.saveProgress( jobProgress, date );

		}

	}

	public void removeProgress( Date date ) throws DatastoreException, ApplicationException {
		
		for( Job job : getJobs() ) {
			job.removeProgress( date );
		}
		
	}
	
	
	private void autoNumbers( Set fields ) {
		
        if( fields.contains( "ProcessNumber" ) ) {
            
            String processNumber = null;
            for( int i = 0; i < getJobs().size(); i++ ) {
                
                Job job = (Job)getJobs().get( i );
                Document jobDocument = job.getDocument();
                // The first job gets a new ProcessNumber and the others copy it. If numbering
                // fails, the failure is logged and the rest receive null.
                if( i == 0 ) {
                    try {
                        jobDocument.autoNumber( "ProcessNumber", true );
                        processNumber = jobDocument.stringValue( "ProcessNumber" );
                    } catch( Exception ex ) {
                        getApplication().log( ex );
                    }
                }
                else
                    jobDocument.setValue( "ProcessNumber", processNumber );
                
            }
            
        }
        
        for( Iterator iterator = fields.iterator(); iterator.hasNext(); ) {
            
            String field = (String)iterator.next();
            if( !field.equals( "ProcessNumber" ) ) {
            
                String lastNumber = null;
                for( int i = 0; i < getJobs().size(); i++ ) {
                    
                    Job job = (Job)getJobs().get( i );
                    
                    // Other auto-number fields skip the first job. Each later job is numbered from
                    // the previous job's value; the first of them starts from null.
                    if( i > 0 ) {
                        Document jobDocument = job.getDocument();
                        try {
                            jobDocument.autoNumber( field, true, lastNumber );
                            lastNumber = jobDocument.stringValue( field );
                        } catch( Exception ex ) {
                            getApplication().log( ex );
                        }
                    }
                    
                }
                
            }
            
        }
        
	}
	
	
	public void setNumber( String number ) {
		
		for( Job job : getJobs() ) {
			job.setProcessNumber( number );
		}
        
        // Changing the process number re-triggers the fields configured as AutoNumberOnChange for
        // ProcessNumber.
        Set autoNumbersOnChange_ProcessNumber = getAutoNumbersOnChange( getApplication(), "ProcessNumber" );
        autoNumbers( autoNumbersOnChange_ProcessNumber );
		
	}

	public LocalizedString getStateValue() {
		
        Document processDocument = getProcessDocument();
        if( processDocument != null ) {
        	return processDocument.getStateValue();
        }
        return null;
        
    }

    public Color getStateColor() {

	    Document processDocument = getProcessDocument();
        if( processDocument != null ) {
        	return processDocument.getStateColor();
        }
        return null;

    }

    private Document getProcessDocument() {
        
    	// Resolved once from the first job's 'Process' link and then kept. Failures are ignored,
    	// so resolution is retried on the next call.
    	if( processDocument == null ) {
    	
        	Document jobDocument = getDocument();
            if( jobDocument != null ) {
                try {
                    processDocument = jobDocument.followLink( "Process", false );
                } catch( Exception ex ) {
                    // ignore
                }
            }
        }
        
    	return processDocument;
        
    }


	public boolean recalculateFigures( FigureAgeDefinition age, boolean onlyVisible, boolean recalculateOutdated ) {
		
		boolean allFiguresUptoDate = true;
		
		// Every job is recalculated even after one has reported stale figures; the loop does not
		// stop early.
		for( Job job : getJobs() ) {

			// recalculate figures for every associated job; the result is true only if all jobs were up to date
            if( !job.getDocument().recalculateFigures( age, onlyVisible, recalculateOutdated ) ) {
            	allFiguresUptoDate = false;
            }
            
        }
		
		return allFiguresUptoDate;
		
    }
	
}
