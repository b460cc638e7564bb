// Stand-in for the host framework (com.infodesire), which can't be had: a view layout from a layout
// file with the definitions it switches on. Nothing is drawn: installing puts the layout's name and
// definitions into the view's data.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

public class RapidView {

	private final String layout;
	private final Set<String> definitions;

	public RapidView( Application application, View view, String layout, Set<String> definitions ) throws IOException {
		this.layout = layout;
		this.definitions = new TreeSet<>( definitions );
	}

	/** The layout for the views of the class. */
	public RapidView( Application application, Class<? extends View> viewClass, String layout, Set<String> definitions ) throws IOException {
		this.layout = layout;
		this.definitions = new TreeSet<>( definitions );
	}

	public void install( View view ) {
		view.putData( "Layout", layout );
		view.putData( "LayoutDefinitions", definitions );
	}
}
