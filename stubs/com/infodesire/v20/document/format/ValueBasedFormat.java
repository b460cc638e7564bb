// Stand-in for the host framework (com.infodesire), which can't be had: the format a value is shown
// in, here the text given for it.
package com.infodesire.v20.document.format;

public class ValueBasedFormat {

	private java.awt.Color backgroundColor;
	private final String text;

	public ValueBasedFormat( String text ) {
		this.text = text;
	}

	/** The colour the value is shown on; null for none. */
	public java.awt.Color getBackgroundColor() {
		return backgroundColor;
	}

	public String getText() {
		return text;
	}
}
