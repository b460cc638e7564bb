package de.norvovex.pmkernel;

import com.infodesire.v20.application.Application;

/**
 * Status of a job at a day: planned (not begun yet), running, overdue (its planned end has passed
 * while it is open) or closed. Combined over the jobs of a process by add.
 */
public class JobStatus {

	private final String	name;


	private JobStatus( String name ) {
		this.name = name;
	}


	/**
	 * The status of two jobs together: the same status stays, an overdue job makes both overdue,
	 * and any other mix is running (some work is begun or done, some not).
	 */
	public static JobStatus add( JobStatus a, JobStatus b ) {
		// Identity comparison is enough, since the private constructor leaves the four constants
		// as the only instances.
		if( a == b ) {
			return a;
		}
		if( a == OVERDUE || b == OVERDUE ) {
			return OVERDUE;
		}
		// Example: planned with closed, or running with planned, gives running. Closed stays only
		// when both jobs are closed.
		return RUNNING;
	}


	@Override
	public String toString() {
		return name;
	}


	/** The caption of the status (Value.JobStatus). */
	public String toString( Application application ) {
		return application.getCaption( "Value.JobStatus", name );
	}


	public static final JobStatus	PLANNED		= new JobStatus( "Planned" );
	public static final JobStatus	RUNNING		= new JobStatus( "Running" );
	public static final JobStatus	OVERDUE		= new JobStatus( "Overdue" );
	public static final JobStatus	CLOSED		= new JobStatus( "Closed" );

}
