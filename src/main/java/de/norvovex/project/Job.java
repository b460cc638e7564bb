package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizeableChain;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.List;

/**
 * A job (task) of a project; it holds its project in the "Project" field.
 */
public class Job extends DirectProjectDependant {

  public Job( Document bobData ){
    super( bobData );
  }

  /** The first day of the job's planning (BeginDatePlanning); null when not set. */
  public DateTime begin(){
    return bobData.dateTimeValue( "BeginDatePlanning" );
  }

  /**
   * The job's process takes the sum of its jobs' EstimatedTime and their period as they are
   * planned now (e.g. moved with their project), from the earliest BeginDatePlanning to the latest
   * EndDatePlanning, and is saved; a job without process changes nothing.
   */
  public static void calculateProcess( Document job ) throws DatastoreException, AccessException{
    Document process = fetchProcessForJob( job );
    if( process != null ){
      // EstimatedTime is summed first; the period is then taken from the same jobs.
      recalculateProcess( process );
      DateTime begin = null;
      DateTime end = null;
      for( Document each : jobsOfProcess( process ) ){
        DateTime jobBegin = each.dateTimeValue( "BeginDatePlanning" );
        DateTime jobEnd = each.dateTimeValue( "EndDatePlanning" );
        // Keeps the earliest begin. A job without begin leaves it as it is, and the first dated
        // job sets it.
        begin = jobBegin == null || begin != null && !jobBegin.before( begin ) ? begin : jobBegin;
        // Likewise keeps the latest end.
        end = jobEnd == null || end != null && !jobEnd.after( end ) ? end : jobEnd;
      }
      // A process whose jobs have no dates keeps its own dates.
      if( begin != null ){
        process.setValue( "BeginDatePlanning", begin );
      }
      if( end != null ){
        process.setValue( "EndDatePlanning", end );
      }
      process.save( true );
    }
  }

  /**
   * The job's Profitability: its planned turnover (estimated time at its external price) in percent
   * above its planned full cost, (turnover / cost - 1) * 100, as for projects; unchanged when it has
   * no planned cost. The caller saves the job.
   */
  public static void calculateProfitability( Document job, ComputationCache cache ) throws DatastoreException{
    Projectile projectile = job.getApplication().getComponentOfType( Projectile.class );
    Job util = new Job( job );
    double cost = util.getJobPricing( cache, true ).getEstimatedFullCost();
    // At a planned cost of 0 or below, the division is skipped and Profitability stays as it is.
    if( cost > 0 ){
      double turnover = ExternalJobPricing.getEstimatedExternalCost( job, projectile.getSettings(), util.begin(), util.end(), cache, false )[0];
      // Turnover 12000 on cost 10000 gives 20; 8000 gives -20.
      job.setValue( "Profitability", ( turnover / cost - 1 ) * 100 );
    }
  }

  /**
   * Whether the job's EstimatedTime fits into the working time its employee has in the job's
   * planning period (both days included); if not, the description tells both. With the setting
   * PresetEstimatedTimeInJobs a job without estimated time takes that working time. A job without
   * employee or period fits, and so does one whose employee has no planned working time at all
   * (nothing to measure against; uncovered contract periods are checked on their own).
   */
  public static boolean checkEstimatedTime( Document job, Projectile projectile, LocalizeableChain description ) throws DatastoreException{
    Job util = new Job( job );
    Document employee = util.getEmployee();
    if( employee == null || util.begin() == null || util.end() == null ){
      return true;
    }
    // The day after the end is passed, so the last planned day counts. 1 to 5 March asks for the
    // working time from 1 to 6 March.
    DateTime after = new DateTime( util.end() );
    after.add( java.util.Calendar.DAY_OF_MONTH, 1 );
    double available = new Employee( employee ).getEstimatedWorkingTime( util.begin(), after, null, null );
    // The preset comes before the check, so a preset job always fits its own working time.
    if( projectile.getSettings().getPresetEstimatedTimeInJobs() && job.getValue( "EstimatedTime" ).isNull() ){
      job.setValue( "EstimatedTime", available );
    }
    // A working time of 0 means there is nothing to measure against, so the job passes.
    if( available == 0 || job.doubleValue( "EstimatedTime" ) <= available ){
      return true;
    }
    description.append( new LocalizedString( "Validity", "The estimated time $0 exceeds the working time $1 of the employee in the period",
      String.valueOf( job.doubleValue( "EstimatedTime" ) ), String.valueOf( available ) ) );
    return false;
  }

  /**
   * Follows a change of the job's Closed in the form: a job just closed has nothing left to do (time
   * to completion 0, state 100); a job reopened has its estimated time less its actual time left, when
   * that is above 0 (state 0).
   */
  public static void closedChanges( Application application, Document job ){
    // Any value in Closed counts as closed.
    if( !job.getValue( "Closed" ).isNull() ){
      job.setValue( "TimeToCompletion", 0d );
      job.setValue( "State", 100d );
    }
    else if( job.doubleValue( "EstimatedTime" ) - job.doubleValue( "ActualTime" ) > 0 ){
      job.setValue( "TimeToCompletion", job.doubleValue( "EstimatedTime" ) - job.doubleValue( "ActualTime" ) );
      job.setValue( "State", 0d );
    }
  }

  /**
   * Whether the job's employee belongs to the society of the job's project: both name the same
   * Society. False where the project or the employee is missing or has none.
   */
  public boolean compareProjectEmployeeSociety( ComputationCache cache ) throws DatastoreException{
    DocumentLink projectLink = bobData.documentLinkValue( "Project" );
    DocumentLink employeeLink = bobData.documentLinkValue( "Employee" );
    // Without a project or employee link there is no match.
    if( projectLink == null || employeeLink == null ){
      return false;
    }
    Document project = cache.getDocument( application, projectLink, false );
    Document employee = cache.getDocument( application, employeeLink, false );
    // A project without Society never matches, so two missing societies don't count as equal.
    if( !project.hasValue( "Society" ) || !employee.hasValue( "Society" ) || project.getValue( "Society" ).isNull() ){
      return false;
    }
    return project.getValue( "Society" ).equals( employee.getValue( "Society" ) );
  }

  /**
   * A new process for the job: it takes the job's project, ProcessId and ProcessNumber, lists the
   * job and is saved; the job gets the link to it and is saved.
   */
  public static Document createProcessForJob( Document job ) throws DatastoreException, AccessException{
    Document process = job.getApplication().createDocument( "Process" );
    // EstimatedTime is taken as well. Empty fields of the job are not copied.
    for( String field : new String[]{ "Project", "ProcessId", "ProcessNumber", "EstimatedTime" } ){
      if( !job.getValue( field ).isNull() ){
        process.setValue( field, job.getValue( field ) );
      }
    }
    // Both are saved here: the process lists the job, and the job links the process.
    process.collectionValue( "Jobs" ).add( job.createDocumentLink() );
    process.save( true );
    job.setValue( "Process", new Value( process.createDocumentLink() ) );
    job.save( true );
    return process;
  }

  /** The stored jobs that link to the process in their "Process" field. */
  public static CollectionDocument fetchJobsForProcess( Document process ){
    Query query = Query.create( false, "Job" );
    query.add( "Process", "=", new Value( process.createDocumentLink() ) );
    return process.getApplication().performQuery( query );
  }

  /** The job's process, null if the job has none. */
  public static Document fetchProcessForJob( Document job ) throws DataNotFoundException, AccessException{
    // Without Process, returns null without following a link. The link is followed without access
    // control.
    return job.getValue( "Process" ).isNull() ? null : job.followLink( "Process", false );
  }

  /** The last day of the job's planning (EndDatePlanning); null when not set. */
  public DateTime end(){
    return bobData.dateTimeValue( "EndDatePlanning" );
  }

  /** The assessable time tracked on the job: the sum of its time bits' AssessableTime. */
  public double getAssessableTime(){
    double time = 0;
    for( Document timeBit : getTimeTrackings( false ) ){
      time += timeBit.doubleValue( "AssessableTime" );
    }
    return time;
  }

  /** The job's employee; null when it has none or it can't be read. */
  public Document getEmployee(){
    try{
      // Employee is followed without access control. A missing or refused employee is logged and
      // null is returned.
      return bobData.getValue( "Employee" ).isNull() ? null : bobData.followLink( "Employee", false );
    }
    catch( DataNotFoundException | AccessException ex ){
      application.log( ex );
      return null;
    }
  }

  /** The pricing periods of the job over all its time (JobPricing), with plan for planned cost. */
  public JobPricing getJobPricing( ComputationCache cache, boolean plan ) throws DatastoreException{
    // The null bounds leave the period open, so all of the job's time counts.
    return new JobPricing( bobData, cache, true, null, null, plan );
  }

  /** As getJobPricing( cache, plan ), with the hourly wage read from the employee's field. */
  public JobPricing getJobPricing( ComputationCache cache, boolean plan, String field ) throws DatastoreException{
    return new JobPricing( bobData, cache, true, null, null, plan, field );
  }

  /** The project document of the job, null if the job has none. */
  public Document getProject( boolean accessControl ) throws DataNotFoundException, AccessException{
    return bobData.followLink( "Project", accessControl );
  }

  /** The job's time bits; with accessControl only those the user may read. */
  public CollectionDocument getTimeTrackings( boolean accessControl ){
    Query query = Query.create( accessControl, DocumentType.TIME_BIT );
    query.add( "Job", "=", new Value( bobData.createDocumentLink() ) );
    return application.performQuery( query );
  }

  /**
   * The time of the job's resources: the ActualTime of its resource usages dated from begin to
   * end; a missing bound leaves that side open.
   */
  public static double getTrackedResourceTime( Document job, DateTime begin, DateTime end ){
    Query query = Query.create( false, "ResourceUsage" );
    query.add( "Job", "=", new Value( job.createDocumentLink() ) );
    // Both bounds included.
    if( begin != null ){
      query.add( "Date", ">=", new Value( begin ) );
    }
    if( end != null ){
      query.add( "Date", "<=", new Value( end ) );
    }
    double time = 0;
    for( Document usage : job.getApplication().performQuery( query ) ){
      time += usage.doubleValue( "ActualTime" );
    }
    return time;
  }

  /** The employees who hold the job's occupation (their "Occupations"); none without an occupation. */
  public CollectionDocument getSuitableEmployees(){
    if( bobData.getValue( "Occupation" ).isNull() ){
      return new CollectionDocument( application );
    }
    Query query = Query.create( false, "Employee" );
    query.add( Query.exp( "Occupations", "contains", new Value( bobData.documentLinkValue( "Occupation" ) ) ) );
    return application.performQuery( query );
  }

  /**
   * The hours tracked on the job (its time bits' Time) from begin to end, each bound included as
   * asked, open where missing; only of the employee when one is given, only booked ones (BookedTime)
   * when asked.
   */
  public double getWorkingTime( DateTime begin, boolean includeBegin, DateTime end, boolean includeEnd, DocumentLink employee, boolean onlyBooked ){
    Query query = Query.create( false, DocumentType.TIME_BIT );
    query.add( "Job", "=", new Value( bobData.createDocumentLink() ) );
    if( begin != null ){
      // With includeBegin false and a begin of 1 March, time bits of 1 March itself are left out.
      query.add( "Date", includeBegin ? ">=" : ">", new Value( begin ) );
    }
    if( end != null ){
      query.add( "Date", includeEnd ? "<=" : "<", new Value( end ) );
    }
    if( employee != null ){
      query.add( "Employee", "=", new Value( employee ) );
    }
    if( onlyBooked ){
      query.add( "BookedTime", "=", new Value( true ) );
    }
    double time = 0;
    for( Document timeBit : application.performQuery( query ) ){
      time += timeBit.doubleValue( "Time" );
    }
    return time;
  }

  /**
   * Brings the job's figures that follow its planning up to date after it changed: its remaining and
   * over-billing times, with costs its cost fields too (as BackendListener_Job.updateOverBillingFields
   * computes them); stored without calling the listeners again when one changed.
   */
  public void hasChanged( boolean times, boolean costs, ComputationCache cache ){
    // A snapshot taken before the update, used to tell whether a listed field changed.
    Document before = new Document( bobData, false, false );
    de.norvovex.templates.application.BackendListener_Job.updateOverBillingFields( bobData, times, costs );
    for( String field : new String[]{ "DiffPlanActualTime", "ActualTimeRest", "EstimatedTimeRest", "DiffPlanActualTimeRest", "EstimatedCost",
        "ActualCost", "DiffPlanActualCost", "EstimatedCostRest", "ActualCostRest", "DiffPlanActualCostRest" } ){
      if( !bobData.getValue( field ).equals( before.getValue( field ) ) ){
        // Saved once, on the first changed field, and quietly so the job's listeners don't run
        // again. Changes only outside the listed fields save nothing.
        bobData.saveQuietly();
        return;
      }
    }
  }

  /** Whether time was tracked on the job: a time bit of it with a Time above 0. */
  public static boolean hasTrackedTime( Document job ){
    Query query = Query.create( false, DocumentType.TIME_BIT );
    query.add( "Job", "=", new Value( job.createDocumentLink() ) );
    // Time bits of 0 hours don't count as tracked time.
    query.add( "Time", ">", new Value( 0.0 ) );
    return job.getApplication().performQuery( query ).getDocumentCount() > 0;
  }

  /** Whether time was tracked on a job of the process: a time bit of it with a Time above 0. */
  public static boolean hasTrackedTimeProcess( Document process ){
    // Stops at the first job with tracked time; one query for each job before it.
    for( Document job : jobsOfProcess( process ) ){
      Query query = Query.create( false, DocumentType.TIME_BIT );
      query.add( "Job", "=", new Value( job.createDocumentLink() ) );
      query.add( "Time", ">", new Value( 0.0 ) );
      if( process.getApplication().performQuery( query ).getDocumentCount() > 0 ){
        return true;
      }
    }
    return false;
  }

  /**
   * Whether the estimated time of a job may exceed the time that fits into its period: when it stays
   * within the tolerance the calendar of the employee allows (MaxTimeExceeding, in percent of the time
   * that fits), e.g. 44 hours for 40 that fit and a tolerance of 10.
   */
  public static boolean ignoreTimeExceeding( de.norvovex.pmkernel.Employee employee, double time, double plannable ){
    // A time exactly at the tolerance passes. A tolerance of 0 allows no more than plannable.
    return time <= plannable * ( 1 + employee.getCalendar().getMaxTimeExceeding() / 100 );
  }

  /** Whether the job is done for outside (External). */
  public boolean isExternal(){
    return bobData.booleanValue( "External" );
  }

  /** The jobs listed in the process's "Jobs"; one that can't be loaded is logged and left out. */
  private static List<Document> jobsOfProcess( Document process ){
    Application application = process.getApplication();
    List<Document> jobs = new ArrayList<>();
    // Entries that fail to load are skipped, so sums and dates built from this leave them out.
    for( Value link : process.collectionValue( "Jobs" ) ){
      try{
        jobs.add( application.getDocument( link.documentLinkValue() ) );
      }
      catch( DatastoreException | AccessException ex ){
        application.log( ex );
      }
    }
    return jobs;
  }

  /** The process's EstimatedTime becomes the sum of its jobs' EstimatedTime; the caller saves the process. */
  public static void recalculateProcess( Document process ){
    double estimated = 0;
    for( Document job : jobsOfProcess( process ) ){
      estimated += job.doubleValue( "EstimatedTime" );
    }
    process.setValue( "EstimatedTime", estimated );
  }

  /** The jobs of the process take its project; a job whose project changes is saved. */
  public static void updateJobsInProcess( Document process ) throws DatastoreException, ApplicationException{
    for( Document job : jobsOfProcess( process ) ){
      // Compared first so that unchanged jobs aren't saved.
      if( !job.getValue( "Project" ).equals( process.getValue( "Project" ) ) ){
        job.setValue( "Project", process.getValue( "Project" ) );
        job.save( true );
      }
    }
  }

  /** The job's process takes the job's project and process number; the caller saves it (calculateProcess). */
  public static void updateProcess( Document job ) throws DataNotFoundException, AccessException{
    Document process = fetchProcessForJob( job );
    if( process != null ){
      for( String field : new String[]{ "Project", "ProcessNumber" } ){
        // Copied even when empty: an empty field of the job empties the process's field, unlike in
        // createProcessForJob.
        process.setValue( field, job.getValue( field ) );
      }
    }
  }

  /**
   * Brings the job's workflow figures up to date and saves it: ActualTime, the hours of all its
   * time bits, and, where the job holds them, State and TimeToCompletion of its latest estimation.
   */
  public static void updateWorkflowInformation( Document job ) throws DatastoreException, ApplicationException{
    // All of the job's time bits, of any date and employee, booked or not.
    job.setValue( "ActualTime", new Job( job ).getWorkingTime( null, true, null, true, null, false ) );
    Query query = Query.create( false, DocumentType.ESTIMATION );
    query.add( "Job", "=", new Value( job.createDocumentLink() ) );
    Document latest = null;
    for( Document estimation : job.getApplication().performQuery( query ) ){
      // On equal dates the first estimation found stays.
      if( latest == null || estimation.dateTimeValue( "Date" ).after( latest.dateTimeValue( "Date" ) ) ){
        latest = estimation;
      }
    }
    if( latest != null ){
      for( String field : new String[]{ "State", "TimeToCompletion" } ){
        // Only fields the job's template has.
        if( job.has( field ) ){
          job.setValue( field, latest.getValue( field ) );
        }
      }
    }
    // Saved even without an estimation, for ActualTime.
    job.save( true );
  }

}
