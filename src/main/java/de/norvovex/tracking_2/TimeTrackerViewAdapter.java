package de.norvovex.tracking_2;

import com.infodesire.v20.application.ExtendedActionListener;

/**
 * A view that shows a time tracker and is told by it to show its data anew.
 */
public interface TimeTrackerViewAdapter {

	ExtendedActionListener getViewActionListener();

	/**
	 * The flags choose which of the day list and the job list are shown anew.
	 */
	void reloadView( boolean reloadDayListView, boolean reloadJobListView );
}
