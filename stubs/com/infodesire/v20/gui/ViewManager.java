// Stand-in for the host framework (com.infodesire), which can't be had: finds the open views of the
// application, those it has shown and not closed.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;

import java.util.ArrayList;
import java.util.List;

public class ViewManager {

	private final Application application;

	public ViewManager( Application application ) {
		this.application = application;
	}

	/** A new empty view of the application. */
	public View createView() {
		return new View( application );
	}

	/** The open view showing the linked document, null when there is none. */
	public View getViewForDocument( DocumentLink link ) {
		List<View> views = getViewsForDocument( link );
		return views.isEmpty() ? null : views.get( 0 );
	}

	/** The open views showing the linked document. */
	public List<View> getViewsForDocument( DocumentLink link ) {
		List<View> views = new ArrayList<>();
		for( View view : application.getShownViews() ) {
			if( !view.isClosed() && view.getDocument() != null && view.getDocument().getId() != null
					&& new DocumentLink( view.getDocument() ).equals( link ) ) {
				views.add( view );
			}
		}
		return views;
	}
}
