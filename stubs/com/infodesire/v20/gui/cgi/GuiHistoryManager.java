// Stand-in for the host framework (com.infodesire), which can't be had: the views a user of the web
// front end has open.
package com.infodesire.v20.gui.cgi;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;

import java.util.ArrayList;
import java.util.Collection;

public class GuiHistoryManager {

	private final Application application;

	public GuiHistoryManager( Application application ) {
		this.application = application;
	}

	/** The open views of a class implementing the type. */
	public Collection<View> getViewsImplementing( Class<?> type ) {
		Collection<View> views = new ArrayList<>();
		for( View view : application.getViews() ) {
			if( type.isInstance( view ) ) {
				views.add( view );
			}
		}
		return views;
	}
}
