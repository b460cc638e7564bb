package de.norvovex.tracking_2;

/**
 * The free jobs the time tracker's employee may take on, listed in the view's document as
 * "FreeJobs".
 */
public class FreeJobsView extends com.infodesire.v20.gui.View {

	public FreeJobsView( TimeTrackerBase model ) {
		super( model.getApplication() );
		setCaption( model.getApplication().getCaption( "TimeTracker", "Free jobs" ) );
		// The list is read once, when the view is built.
		getDocument().setValue( "FreeJobs", model.getFreeJobs( false, false, false, false, false, null ) );
	}
}
