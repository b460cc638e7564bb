// Stand-in for the host framework (com.infodesire), which can't be had: a text of a page, bold
// written between asterisks.
package com.infodesire.v20.gui.cgi.html;

public class Text {

	private final String text;
	private boolean bold;

	public Text( String text ) {
		this.text = text;
	}

	public void setBold( boolean bold ) {
		this.bold = bold;
	}

	@Override
	public String toString() {
		return bold ? "*" + text + "*" : text;
	}
}
