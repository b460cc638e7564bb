// Stand-in for the host framework (com.infodesire), which can't be had: a view laid out by the code
// itself, its components placed on a grid.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;

public class BasicView extends View {

	public BasicView( Application application ) {
		super( application );
	}
}
