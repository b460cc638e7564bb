// Stand-in for the host framework (com.infodesire), which can't be had: a table in a token stream,
// its cells written after it until it is closed.
package com.infodesire.v20.format.token;

public class Table {

	private final int columns;

	public Table( int columns ) {
		this.columns = columns;
	}

	public int getColumns() {
		return columns;
	}
}
