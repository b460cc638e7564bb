package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.model.Container;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Changes of a job's planned figures.
 */
public class JobUtils {

	private JobUtils() {
	}

	/**
	 * Plans the hours on the job from start to end: as JobPlanning documents where the settings
	 * use job plannings, else ProjectPlanning ones (Job, Employee, Date, Time). Daily, one plan on
	 * each working day (Monday to Friday) with an equal share; else one plan of all the hours from
	 * start to end (Date, DateEnd). Answers whether plans were stored; none are without hours, days
	 * or a start before the end.
	 */
	public static boolean addPlanToInterval( Document job, DateTime start, DateTime end, double time, boolean daily ) throws Exception {
		// A start equal to the end is allowed and plans that single day.
		if( time <= 0 || start == null || end == null || start.after( end ) ) {
			return false;
		}
		Application application = job.getApplication();
		String type = Job.getUseJobPlannings( application ) ? "JobPlanning" : "ProjectPlanning";
		List<DateTime> days = new ArrayList<>();
		if( daily ) {
			// The end day is included. Only Saturdays and Sundays are left out.
			for( DateTime day = new DateTime( start ); !day.after( end ); day.add( Calendar.DAY_OF_MONTH, 1 ) ) {
				int weekday = day.get( Calendar.DAY_OF_WEEK );
				if( weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY ) {
					days.add( new DateTime( day ) );
				}
			}
		} else {
			days.add( new DateTime( start ) );
		}
		for( DateTime day : days ) {
			Document plan = application.createDocument( type );
			plan.setValue( "Job", new Value( job.createDocumentLink() ) );
			plan.setValue( "Employee", job.getValue( "Employee" ) );
			plan.setValue( "Date", new Value( day ) );
			if( !daily ) {
				plan.setValue( "DateEnd", new Value( end ) );
			}
			// For example, 40 hours daily over Monday to Friday give 8 hours a plan. Without daily
			// there is one plan of all 40 hours.
			plan.setValue( "Time", new Value( time / days.size() ) );
			plan.save( true );
		}
		// A daily range of weekend days only gives no days, so nothing is stored and the answer is
		// false.
		return !days.isEmpty();
	}

	/**
	 * The state (share done, 0.6 for 60 %) of the jobs of the container (a process) on the date
	 * from its time to completion: the hours its jobs tracked up to the date over those plus the
	 * time to completion; 0 without either.
	 */
	public static double calculateStateFromTimeToCompletion( Container container, Date date, double timeToCompletion, TimeTrackingCache cache ) {
		double tracked = 0;
		for( Job job : container.getJobs() ) {
			tracked += job.findTrackedTime( null, date, cache );
		}
		// 30 hours tracked and 10 to completion give 30 / 40 = 0.75.
		return tracked + timeToCompletion > 0 ? tracked / ( tracked + timeToCompletion ) : 0;
	}

	/**
	 * The time to completion of the job on the date from its state (share done): the hours
	 * tracked up to the date make that share, the rest is what is left; with nothing done yet,
	 * the estimated time not yet tracked.
	 */
	public static double calculateTimeToCompletionFromState( Job job, Date date, double state, TimeTrackingCache cache ) {
		double tracked = job.findTrackedTime( null, date, cache );
		if( state <= 0 || tracked <= 0 ) {
			// An estimate of 50 with 20 hours tracked leaves 30. More tracked than estimated
			// leaves 0, never a negative time.
			return Math.max( job.getEstimatedTime() - tracked, 0 );
		}
		// A state of 0.25 with 20 hours tracked gives 80 in all and 60 left. A state of 1 or above
		// gives 0.
		return Math.max( tracked / state - tracked, 0 );
	}

	/**
	 * Takes the job's estimated time over as its target time and stores the job.
	 */
	public static void copyEstimatedTimeToTargetTime( Document job ) throws Exception {
		// An empty EstimatedTime empties the TargetTime.
		job.setValue( "TargetTime", job.getValue( "EstimatedTime" ) );
		job.save();
	}

	/** The probability (percent) of the job's project; a null value without project. */
	public static Value getProjectProbability( Application application, Job job ) {
		return projectValue( job, "Probability" );
	}

	/** The state (Active) of the job's project; a null value without project. */
	public static Value getProjectState( Application application, Job job ) {
		return projectValue( job, "Active" );
	}

	/**
	 * Whether the job must be kept because an offer line names it as its Source; such a job is
	 * not deleted.
	 */
	public static boolean keepJobOffered( Application application, Document job ) {
		Query query = Query.create( false, "OfferLine" );
		query.add( "Source", "=", new Value( job.createDocumentLink() ) );
		// Any one offer line with the job as Source keeps it.
		return application.getDefaultDatastore().hasResult( query );
	}

	private static Value projectValue( Job job, String field ) {
		Project project = job.getProject();
		// The value comes from the project's own document.
		return project == null ? new Value() : ( (DocumentBasedEntity) project ).getDocument().getValue( field );
	}
}
