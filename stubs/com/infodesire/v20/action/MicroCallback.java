// Stand-in for the host framework (com.infodesire), which can't be had: what runs when the user
// presses a button of the view it was made for.
package com.infodesire.v20.action;

import com.infodesire.v20.gui.View;

public abstract class MicroCallback {

	/** A callback for a button of the view. */
	public MicroCallback( View view ) {
	}

	public abstract void callback();
}
