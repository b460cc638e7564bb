package de.norvovex.tracking_2;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

/**
 * The jobs of the time tracker's employee with the hours tracked on them on the current day and
 * whether they run; "Start_n" and "Stop_n" start and stop the n-th job now.
 */
public class JobListView extends com.infodesire.v20.gui.View {

	private TimeTrackerBase model;

	public JobListView( TimeTrackerBase model ) {
		super( model.getApplication() );
		this.model = model;
		setActionListener( this::perform );
		reloadJobListView();
	}

	private void perform( ActionEvent e ) {
		String command = e.getActionCommand();
		if( command.startsWith( "Start_" ) || command.startsWith( "Stop_" ) ) {
			// The part after '_' is the job's index in the model's list: "Start_3" starts job 3. A
			// part that is no number throws NumberFormatException.
			int index = Integer.parseInt( command.substring( command.indexOf( '_' ) + 1 ) );
			String job = model.getJob( index ).stringValue( "Job" );
			if( command.startsWith( "Start_" ) ) {
				// Starts or stops at the current time.
				model.start( TTType.JOB, job, new DateTime(), null, null );
			} else {
				model.stop( TTType.JOB, job, new DateTime() );
			}
			// Reloads so Time_n and Running_n show the change.
			reloadJobListView();
		}
	}

	/** Fills the view's document anew: Job_n, Time_n (hours on the current day) and Running_n for each job. */
	public void reloadJobListView() {
		Document document = getDocument();
		// Cleared first, so keys of jobs no longer in the list vanish.
		document.clear();
		Day day = model.getDay( model.getCurrentDay() );
		for( int i = 0; i < model.jobCount(); i++ ) {
			String job = model.getJob( i ).stringValue( "Job" );
			document.setValue( "Job_" + i, job );
			// Timed periods plus the hours-only entries of the job.
			document.setValue( "Time_" + i, day.getPeriods( TTType.JOB, job ).getTimeInHours() + day.getUnfixedTime( TTType.JOB, job ) );
			document.setValue( "Running_" + i, day.isRunning( TTType.JOB, job ) );
		}
	}

	public void setModel( TimeTrackerBase model ) {
		this.model = model;
		reloadJobListView();
	}
}
