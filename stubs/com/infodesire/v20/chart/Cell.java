// Stand-in for the host framework (com.infodesire), which can't be had: a cell of a spreadsheet
// holding text.
package com.infodesire.v20.chart;

public class Cell {

	private final String text;

	public Cell( String text ) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
