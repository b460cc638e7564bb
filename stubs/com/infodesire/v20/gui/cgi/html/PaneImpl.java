// Stand-in for the host framework (com.infodesire), which can't be had: the plain pane, its content
// written one piece after the other.
package com.infodesire.v20.gui.cgi.html;

import java.util.ArrayList;
import java.util.List;

public class PaneImpl implements Pane {

	private final List<Object> contents = new ArrayList<>();

	@Override
	public void add( Object content ) {
		contents.add( content );
	}

	/** The content, each piece as it writes itself. */
	@Override
	public String toString() {
		StringBuilder page = new StringBuilder();
		for( Object content : contents ) {
			page.append( content );
		}
		return page.toString();
	}
}
