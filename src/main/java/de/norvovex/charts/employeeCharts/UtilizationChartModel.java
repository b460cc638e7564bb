package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateListImpl;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.TimeAccountingSystem;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.JobDocument;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds, for the range start..end, each added employee's daily load per job as a share of planned
 * working time, plus the days with zero planned time.
 */
public class UtilizationChartModel {

    private Map<Employee,Map<Job,DateListImpl<Double>>> employees = new HashMap<Employee,Map<Job,DateListImpl<Double>>>();
    private Map<Employee,List<Date>> absences = new HashMap<Employee,List<Date>>();

    private Date start;
    private Date end;


    public UtilizationChartModel( Date start, Date end ) {
        this.start = start;
        this.end = end;
    }


    /**
     * @param allJobs Jobs, die im gewünschten Zeitraum liegen
     */
    public void addEmployee( Projectile projectile, Employee employee, Set<Job> allJobs, TimeAccountingSystem timeAccountingSystem, ComputationCache computationCache, boolean takeEmployeesWithoutJob ) {
        
        boolean showInactiveEmployeesInCapacityCharts = false;
        Document config = projectile.getCustomization( "Projectile" );
        if( config.hasValue( "ShowInactiveEmployeesInCapacityCharts" ) ) {
            showInactiveEmployeesInCapacityCharts = config.booleanValue( "ShowInactiveEmployeesInCapacityCharts" );
        }

        // Only suitable contracts count. Days without one return null and produce neither a load
        // nor an absence.
        DateList<Double> plannedWorkingTimes = employee.findPlannedWorkingTimes( projectile, start, end, computationCache, Employee.FindContract.ONLY_SUITABLE );

        Map<Job,DateListImpl<Double>> jobs = new HashMap<Job, DateListImpl<Double>>();

        // The job map is registered before it is filled. Adding the same employee again replaces
        // the earlier jobs and absences.
        employees.put( employee, jobs );

        for( Job job: allJobs ) {
            // Jobs whose planning period lies wholly outside the chart range are skipped.
            if( job.getBeginDatePlanning().after( end ) || job.getEndDatePlanning().before( start ) ) {
                continue;
            }
            DateListImpl<Double> dayLoads = new DateListImpl<Double>( start, end );

            // The job period is clipped to the chart range, so only days inside both are
            // evaluated.
            Date jobStart = DateUtils.getMax( start, job.getBeginDatePlanning() ); 
            Date jobEnd = DateUtils.getMin( end, job.getEndDatePlanning() );

                    
            for( Date date : DateUtils.dates( jobStart, jobEnd ) ) {
                double time = job.getPlannedTime( projectile, new PersonDayTime( date, 0.0 ), new PersonDayTime( date, 1.0 ), computationCache, true );


                Double plannedWorkingTime = plannedWorkingTimes.get( date );

                // When the customization flag is set and the job's employee is inactive, 8 hours
                // is used as the denominator instead of the contract value, even on days without
                // one.
                if( !job.getEmployee().getActive() && showInactiveEmployeesInCapacityCharts ) {
                    plannedWorkingTime = new Double( 8 );
                }

                // No entry is made for a day without job time, without a planned-time value, or
                // with planned time at or below 0.0001. That lower bound keeps the division away
                // from zero.
                if( time > 0 && plannedWorkingTime != null && plannedWorkingTime > 0.0001 ) {
                    // Load is planned job time divided by planned working time. A 4 h job on an 8
                    // h day gives 0.5. Loads of several jobs on one day are summed by getLoad and
                    // can exceed 1.
                    dayLoads.put( date, time/plannedWorkingTime );
                }
            }
            // Jobs without any load day are not stored, so getDisplayedJobs lists only jobs that
            // carry load.
            if( dayLoads.size() > 0 ) {
                jobs.put( job, dayLoads );
            }
        }

        if( takeEmployeesWithoutJob ) {
            // The employee would otherwise have no row. A placeholder job with empty id, number
            // and process number and a localized caption carries a zero load for every day in the
            // range.
            if( allJobs.size() < 1 || jobs.size() < 1 ) {
                Document employeeDoc = ((EmployeeDocument) employee).getDocument();
                Application application = employeeDoc.getApplication();
                DateListImpl<Double> dayLoads = new DateListImpl<Double>( start, end );
                for( Date date : DateUtils.dates( start, end ) ) {
                    dayLoads.put( date, 0.0 );
                }

                JobDocument dummyJob = new JobDocument( application.create( "Job" ) );
                dummyJob.setId( "" );
                dummyJob.setNumber( "" );
                dummyJob.setProcessNumber( "" );
                dummyJob.setDescription( application.getCaption( "Chart", "No job found" ) );
                jobs.put( dummyJob, dayLoads );
            }
        }

        List<Date> noPlannedTime = new ArrayList<Date>();
        absences.put( employee, noPlannedTime );
        
        // A day is an absence only when a planned working time exists and is exactly zero. Days
        // with no value are not listed.
        for( Date date : DateUtils.dates( start, end ) ) {
            Double plannedWorkingTime = plannedWorkingTimes.get( date );
            if( plannedWorkingTime != null ) {
                if( plannedWorkingTime == 0 ) {
                    noPlannedTime.add( date );
                }
            }
        }
        
    }

    public Set<Job> getDisplayedJobs( Employee employee ) {
        // The employee must have been added through addEmployee first, otherwise the map lookup
        // yields null.
        return employees.get( employee ).keySet();
    }


    public Double getLoad( Employee employee, Job job, Date date ) {
        // Returns null for a day on which the job had no load. The job must be among the displayed
        // jobs of an added employee.
        return employees.get( employee ).get( job ).get( date );
    }


    /**
     * Sum of all job loads of the employee for that day, and 0 when no job has an entry.
     */
    public double getLoad( Employee employee, Date date ) {
        double result = 0;
        for( Iterator iterator = employees.get( employee ).values().iterator(); iterator.hasNext(); ) {
            DateList<Double> dayLoads = (DateListImpl<Double>) iterator.next();
            Double dayLoad = dayLoads.get( date );
            if( dayLoad != null ) {
                result += dayLoad;
            }
        }
        return result;
    }


    public List<Date> getAbsences( Employee employee ) {
        return absences.get( employee );
    }


    public Date getStart() {
        return start;
    }


    /**
     * Changing the range does not recompute loads already stored by addEmployee.
     */
    public void setStart( Date start ) {
        this.start = start;
    }


    public Date getEnd() {
        return end;
    }


    public void setEnd( Date end ) {
        this.end = end;
    }
    
    
    /**
     * returns a Map with all TimeEntries for the Employee and the Job, the key of the map is a SimpleCompoundKey
     * consisting of the time and the key of the job
     * @param employee
     * @param job
     * @param start
     * @param end
     * @return 
     */
    public static Map getTimeEntries( Employee employee, Job job, Date start, Date end ) {
        // Keys are SimpleCompoundKey of the entry date in milliseconds and the job key. Entries
        // sharing both replace one another, so only the last one queried remains.
        Map dateMap = new HashMap();
        
        Document empDoc = ((EmployeeDocument)employee).getDocument();
        Application application = empDoc.getApplication();
        CollectionDocument timeEntries = new CollectionDocumentImpl( application );
        Query query = Query.create( false, "TimeEntry" );
        query.add( Query.exp( "Users", "contains", new Value( empDoc.createDocumentLink() ) ) );
        Document jobDoc = job.getDocument(); 
        query.add( Query.exp( "Job", "=", new Value( jobDoc.createDocumentLink() ) ) );
        
        // A null start or end leaves that side of the date range unbounded.
        if( start != null ) {
            query.add( Query.exp( "Date", ">=", new Value( new DateTime( start ) ) ) );
        }
        
        if( end != null ) {
            query.add( Query.exp( "Date", "<=", new Value( new DateTime( end ) ) ) );
        }
        
        timeEntries = application.performQuery( query );
        
        for( int i=0; i<timeEntries.getDocumentCount(); i++ ) {
            Document timeEntryDoc = timeEntries.getDocument( i );
            DocumentLink jobLink = timeEntryDoc.documentLinkValue( "Job" );     
            String jobKey = null;
            try {
                // If the job link cannot be resolved, the failure is logged and the entry is
                // stored under a null job key.
                jobKey = Links.getFirstKey( application, jobLink );
            }
            catch( DataNotFoundException ex ) {
                application.log( ex );
            }
            SimpleCompoundKey sck = new SimpleCompoundKey( timeEntryDoc.dateValue( "Date" ).getTime(), jobKey ); 
            dateMap.put( sck, timeEntryDoc );
        }
        
        return dateMap;
    }
}
