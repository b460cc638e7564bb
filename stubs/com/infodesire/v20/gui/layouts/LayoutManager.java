// Stand-in for the host framework (com.infodesire), which can't be had: the layouts of the
// templates' views, one per client, template and layout name.
package com.infodesire.v20.gui.layouts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

public class LayoutManager {

	private LayoutManager() {
	}

	public static LayoutManager getInstance( Application application ) {
		return new LayoutManager();
	}

	/** The layout of the name for the document's template. */
	public Layout get( String clientId, Document document, String name ) {
		return new Layout( document, name );
	}
}
