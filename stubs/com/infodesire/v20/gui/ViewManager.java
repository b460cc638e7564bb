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
		java.util.Iterator<View> views = getViewsForDocument( link ).iterator();
		return views.hasNext() ? views.next() : null;
	}

	/** The open views showing the linked document. */
	public java.util.Set<View> getViewsForDocument( DocumentLink link ) {
		java.util.Set<View> views = new java.util.LinkedHashSet<>();
		for( View view : application.getShownViews() ) {
			if( !view.isClosed() && view.getDocument() != null && view.getDocument().getId() != null
					&& new DocumentLink( view.getDocument() ).equals( link ) ) {
				views.add( view );
			}
		}
		return views;
	}
}
