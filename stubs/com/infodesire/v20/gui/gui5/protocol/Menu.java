// Stand-in for the host framework (com.infodesire), which can't be had: a menu of a toolbar of the web
// front end: its actions, fields, sub menus and separators, in the order added.
package com.infodesire.v20.gui.gui5.protocol;

import java.util.ArrayList;
import java.util.List;

public class Menu {

	/** The item standing for a separator line. */
	public static final String SEPARATOR = "-";

	private final List<Object> items = new ArrayList<>();
	private String caption;
	private String icon;

	public void addAction( Action action ) {
		items.add( action );
	}

	public void addField( Field field ) {
		items.add( field );
	}

	/** Adds an empty sub menu and answers it. */
	public Menu addMenu() {
		Menu menu = new Menu();
		items.add( menu );
		return menu;
	}

	public void addSeparator() {
		items.add( SEPARATOR );
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}

	/** The URL of the icon shown (GUI5.iconUrl). */
	public void setIcon( String icon ) {
		this.icon = icon;
	}

	/** The number of items, separators counted. */
	public int size() {
		return items.size();
	}
}
