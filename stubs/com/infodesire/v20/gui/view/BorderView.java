// Stand-in for the host framework (com.infodesire), which can't be had: the plain view laid out
// around its document's fields.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.Gui5Ref;

public class BorderView extends View {

	public BorderView( Application application ) {
		super( application );
	}

	public BorderView( Application application, Gui5Ref ref ) {
		super( application, ref );
	}

	/** The kind of layout ("custom": by the components placed); the stand-in lays out none. */
	public void setType( String layout ) {
	}
}
