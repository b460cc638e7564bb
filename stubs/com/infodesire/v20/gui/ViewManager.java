// Stand-in for the host framework (com.infodesire), which can't be had: finds the open views of the
// application, those it has shown and not closed.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;

import java.util.LinkedHashSet;
import java.util.Set;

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
		Set<View> views = getViewsForDocument( link );
		return views.isEmpty() ? null : views.iterator().next();
	}

	/** The open views showing the linked document, in the order they were shown. */
	public Set<View> getViewsForDocument( DocumentLink link ) {
		Set<View> views = new LinkedHashSet<>();
		for( View view : application.getShownViews() ) {
			if( !view.isClosed() && view.getDocument() != null && view.getDocument().getId() != null
					&& new DocumentLink( view.getDocument() ).equals( link ) ) {
				views.add( view );
			}
		}
		return views;
	}

	/**
	 * Registers the view to be shown the document again after it is saved; the stand-in finds the
	 * open views of a document by the document they show, this one among them.
	 */
	public void registerViewForDocument( View view, DocumentLink link ) {
	}
}
