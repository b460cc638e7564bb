// Stand-in for the host framework (com.infodesire), which can't be had: a cell of a spreadsheet
// holding text or a number, with display properties (PRECISION: the digits a number shows).
package com.infodesire.v20.chart;

import java.util.HashMap;
import java.util.Map;

public class Cell {

	private final String text;
	private final Double number;
	private final Map<String, String> properties = new HashMap<>();

	/** A copy of the other cell, its properties included. */
	public Cell( Cell other ) {
		this.text = other.text;
		this.number = other.number;
		this.properties.putAll( other.properties );
	}

	public Cell( double number ) {
		this.text = null;
		this.number = number;
	}

	public Cell( String text ) {
		this.text = text;
		this.number = null;
	}

	/** The number of the cell; a text cell's text read as a number, 0 when it is none. */
	public double getNumber() {
		if( number != null ) {
			return number;
		}
		try {
			return Double.parseDouble( text );
		} catch( RuntimeException ex ) {
			return 0;
		}
	}

	/** The cell as shown. */
	public String getString() {
		return toString();
	}

	public void setProperty( String name, String value ) {
		properties.put( name, value );
	}

	@Override
	public String toString() {
		if( number == null ) {
			return text;
		}
		String precision = properties.get( "PRECISION" );
		return precision == null ? String.valueOf( number ) : String.format( java.util.Locale.ROOT, "%." + precision + "f", number );
	}
}
