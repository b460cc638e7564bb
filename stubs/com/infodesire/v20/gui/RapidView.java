// Stand-in for the host framework (com.infodesire), which can't be had: a view layout from a layout
// file with the definitions it switches on. Nothing is drawn: installing puts the layout's name and
// definitions into the view's data and adds the components the layout lists.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RapidView {

	private final String layout;
	private final Set<String> definitions;
	/** The components the layout lists, one a line: its type (Label, Button, else a field) and its name. */
	private final List<String[]> components = new ArrayList<>();

	public RapidView( Application application, View view, String layout, Set<String> definitions ) throws IOException {
		this( application, view.getClass(), layout, definitions );
	}

	/** The layout for the views of the class: the file of the name beside the class; none, the class's own (its name, .rav). */
	public RapidView( Application application, Class<? extends View> viewClass, String layout, Set<String> definitions ) throws IOException {
		this.layout = layout;
		this.definitions = new TreeSet<>( definitions );
		InputStream file = viewClass.getResourceAsStream( layout == null ? viewClass.getSimpleName() + ".rav" : layout );
		if( file != null ) {
			try( BufferedReader lines = new BufferedReader( new InputStreamReader( file, StandardCharsets.UTF_8 ) ) ) {
				lines.lines().filter( line -> !line.isBlank() ).forEach( line -> components.add( line.trim().split( "\\s+" ) ) );
			}
		}
	}

	public void install( View view ) {
		view.putData( "Layout", layout );
		view.putData( "LayoutDefinitions", definitions );
		for( String[] component : components ) {
			view.install( view.createViewComponent( (byte) ( "Label".equals( component[0] ) ? 1 : "Button".equals( component[0] ) ? 2 : 0 ),
				component[1], 0, components.indexOf( component ), 1, 1 ) );
		}
	}
}
