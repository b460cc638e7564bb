// Stand-in for the host framework (com.infodesire), which can't be had: finds the open views of an
// application by the document they show.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;

public class ViewManager {

	private final Application application;

	public ViewManager( Application application ) {
		this.application = application;
	}

	/** The open view showing the linked document, null when none does. */
	public View getViewForDocument( DocumentLink link ) {
		for( View view : application.getViews() ) {
			if( view.getDocument() != null && view.getDocument().getId() != null
				&& new DocumentLink( view.getDocument() ).equals( link ) ) {
				return view;
			}
		}
		return null;
	}
}
