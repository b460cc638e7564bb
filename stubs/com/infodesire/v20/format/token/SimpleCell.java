// Stand-in for the host framework (com.infodesire), which can't be had: a cell of a table holding
// text.
package com.infodesire.v20.format.token;

public class SimpleCell {

	private final String text;
	private boolean bold;
	private int fontSize;
	private boolean underline;

	public SimpleCell( String text ) {
		this.text = text;
	}

	public void setBold( boolean bold ) {
		this.bold = bold;
	}

	/** The size of the font in points. */
	public void setFontSize( int fontSize ) {
		this.fontSize = fontSize;
	}

	public void setUnderline( boolean underline ) {
		this.underline = underline;
	}

	/** The text; bold text between asterisks. */
	@Override
	public String toString() {
		return bold ? "*" + text + "*" : text;
	}
}
