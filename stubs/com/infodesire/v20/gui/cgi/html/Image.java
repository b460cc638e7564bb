// Stand-in for the host framework (com.infodesire), which can't be had: an image of a page, shown
// from its file.
package com.infodesire.v20.gui.cgi.html;

public class Image {

	private final String filename;

	public Image( String filename ) {
		this.filename = filename;
	}

	@Override
	public String toString() {
		return "[image " + filename + "]";
	}
}
