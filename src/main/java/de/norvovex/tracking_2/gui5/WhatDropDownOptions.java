package de.norvovex.tracking_2.gui5;

import com.infodesire.v20.gui.gui5.protocol.DropDownOptions;

/**
 * The choices of a day list row's What: the jobs and presences of the time tracker.
 */
public class WhatDropDownOptions extends DropDownOptions {

	public WhatDropDownOptions( DayListRow row, Gui5TimeTrackerView view ) {
		// Read anew from the view each time; these are the same values the column config got, and
		// row is not used.
		super( view.getSelectionValues() );
	}
}
