// Stand-in for the host framework (com.infodesire), which can't be had: helpers of the web front end.
package com.infodesire.v20.gui.gui5;

import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

public class GUI5 {

	/** Puts the rows into the grid field of the view's document, in place of the old ones it showed. */
	public static void updateGrid( Gui5Application application, View view, String field, ValueList old, ValueList rows, boolean redisplay ) {
		view.getDocument().setValue( field, rows );
		if( redisplay ) {
			view.redisplay();
		}
	}
}
