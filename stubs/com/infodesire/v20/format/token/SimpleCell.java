// Stand-in for the host framework (com.infodesire), which can't be had: a cell of a table holding
// text.
package com.infodesire.v20.format.token;

public class SimpleCell {

	private final String text;
	private boolean bold;

	public SimpleCell( String text ) {
		this.text = text;
	}

	public void setBold( boolean bold ) {
		this.bold = bold;
	}

	/** The text; bold text between asterisks. */
	@Override
	public String toString() {
		return bold ? "*" + text + "*" : text;
	}
}
