// Stand-in for the host framework (com.infodesire), which can't be had: a length of time as the user
// types it, "h:mm" or decimal hours ("1.5"), or days with a trailing "d".
package com.infodesire.v20.util;

public class Duration {

	private final double hours;
	private final double hoursPerDay;

	/** The hours given; a day counts the hours of a day. */
	public Duration( double hoursPerDay, double hours ) {
		this.hours = hours;
		this.hoursPerDay = hoursPerDay;
	}

	/** The length the text gives: "h:mm", decimal hours, or days ending in "d"; empty text is none. */
	public Duration( double hoursPerDay, String text ) {
		this.hoursPerDay = hoursPerDay;
		String input = text == null ? "" : text.trim();
		if( input.isEmpty() ) {
			hours = 0;
		} else if( input.endsWith( "d" ) ) {
			hours = Double.parseDouble( input.substring( 0, input.length() - 1 ).trim().replace( ',', '.' ) ) * hoursPerDay;
		} else if( input.indexOf( ':' ) != -1 ) {
			String[] parts = input.split( ":" );
			double minutes = parts.length > 1 && !parts[1].isEmpty() ? Integer.parseInt( parts[1].trim() ) : 0;
			double whole = parts[0].isEmpty() ? 0 : Integer.parseInt( parts[0].replace( "-", "" ).trim() );
			hours = ( input.startsWith( "-" ) ? -1 : 1 ) * ( whole + minutes / 60 );
		} else {
			hours = Double.parseDouble( input.replace( ',', '.' ) );
		}
	}

	/** The length in days of the hours a day counts. */
	public double getDays() {
		return hours / hoursPerDay;
	}

	public double getHours() {
		return hours;
	}

	/** The length as "h:mm", to the minute. */
	public String hoursString() {
		long minutes = Math.round( Math.abs( hours ) * 60 );
		return ( hours < 0 ? "-" : "" ) + minutes / 60 + ":" + ( minutes % 60 < 10 ? "0" : "" ) + minutes % 60;
	}
}
