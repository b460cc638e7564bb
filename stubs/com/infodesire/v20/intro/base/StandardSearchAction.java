// Stand-in for the host framework (com.infodesire), which can't be had: the standard search of the front end.
package com.infodesire.v20.intro.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.gui.View;

public final class StandardSearchAction {

	private StandardSearchAction() {
	}

	/** The view listing the found documents as a search result. */
	public static View standardSearchResult( Application application, CollectionDocument result ) {
		View view = new View( application );
		view.setDocument( result );
		return view;
	}
}
