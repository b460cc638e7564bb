// Stand-in for the host framework (com.infodesire), which can't be had: an image in a token stream,
// by the path of its file.
package com.infodesire.v20.format.token;

public class Image {

	private final String path;

	public Image( String path ) {
		this.path = path;
	}

	/** The image as the text output shows it: its file. */
	@Override
	public String toString() {
		return "[" + path + "]";
	}
}
