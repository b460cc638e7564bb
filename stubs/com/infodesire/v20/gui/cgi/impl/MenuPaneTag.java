// Stand-in for the host framework (com.infodesire), which can't be had: the menu pane of the older
// front end; drawing it again is recorded.
package com.infodesire.v20.gui.cgi.impl;

import com.infodesire.v20.application.components.ApplicationComponent;

public class MenuPaneTag implements ApplicationComponent {

	private int redisplays;

	public void redisplay() {
		redisplays++;
	}
}
