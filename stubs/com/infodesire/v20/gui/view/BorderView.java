// Stand-in for the host framework (com.infodesire), which can't be had: the plain view laid out
// around its document's fields.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;

public class BorderView extends View {

	public BorderView( Application application ) {
		super( application );
	}
}
