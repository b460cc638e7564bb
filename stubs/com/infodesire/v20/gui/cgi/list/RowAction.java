// Stand-in for the host framework (com.infodesire), which can't be had: an action a grid offers on
// each row, shown as an icon.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.locale.LocalizedString;

public class RowAction {

	private final String name;
	private final String icon;
	private final LocalizedString caption;
	private final String command;

	public RowAction( String name, String icon, LocalizedString caption, String command ) {
		this.name = name;
		this.icon = icon;
		this.caption = caption;
		this.command = command;
	}
}
