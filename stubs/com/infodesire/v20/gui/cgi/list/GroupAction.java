// Stand-in for the host framework (com.infodesire), which can't be had: an action a grid offers on a
// group of its rows; its command gets the group's key appended.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;

public class GroupAction {

	private final String name;
	private final LocalizedString caption;
	private final String command;
	private final View view;

	public GroupAction( String name, LocalizedString caption, String command, View view ) {
		this.name = name;
		this.caption = caption;
		this.command = command;
		this.view = view;
	}
}
