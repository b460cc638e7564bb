// Stand-in for the host framework (com.infodesire), which can't be had: the dock of the web front end,
// holding the actions of the views the user opened, the one used last at the end.
package com.infodesire.v20.gui.gui5;

import java.util.ArrayList;
import java.util.List;

public class Dock {

	private final List<String> actions = new ArrayList<>();

	/** Removes the view opened by the action from the dock. */
	public synchronized void remove( String action ) {
		actions.remove( action );
	}

	/** Puts the view opened by the action into the dock as the one used last. */
	public synchronized void touch( String action ) {
		actions.remove( action );
		actions.add( action );
	}
}
