// Stand-in for the host framework (com.infodesire), which can't be had: an image on a page that, when
// clicked, hands its value as the action command to its listener; the stand-in draws
// none and holds what it is given.
package com.infodesire.v20.gui.cgi.impl;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.gui.cgi.ServletApplication;

public class SimpleActionTag {

	private final ServletApplication application;
	private final String image;
	private final String value;
	private final ExtendedActionListener listener;

	public SimpleActionTag( ServletApplication application, String image, String value, ExtendedActionListener listener ) {
		this.application = application;
		this.image = image;
		this.value = value;
		this.listener = listener;
	}

	@Override
	public String toString() {
		return "[action " + image + " " + value + "]";
	}
}
