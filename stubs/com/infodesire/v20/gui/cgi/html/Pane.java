// Stand-in for the host framework (com.infodesire), which can't be had: a piece of a page that holds
// page content (texts, images, action tags) in the order it is added.
package com.infodesire.v20.gui.cgi.html;

public interface Pane {

	/** Adds the content (a Text, an Image, an action tag) at the end. */
	void add( Object content );
}
