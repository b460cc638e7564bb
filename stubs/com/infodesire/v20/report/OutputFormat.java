// Stand-in for the host framework (com.infodesire), which can't be had: where a report goes.
package com.infodesire.v20.report;

public enum OutputFormat {

	/** A chart picture. */
	CHART,
	/** A CSV file. */
	CSV,
	/** The report's own format, written as text. */
	DEFAULT,
	/** An office document file. */
	OPENOFFICE,

	/** Shown in a view. */
	VIEW,
	/** A spreadsheet file offered for download. */
	XLS;

	/** The name the format is stored under. */
	public String getName() {
		return name();
	}

	/** The format of the name (any case); ClassNotFoundException for an unknown one. */
	public static OutputFormat forName( String name ) throws ClassNotFoundException {
		for( OutputFormat format : values() ) {
			if( format.name().equalsIgnoreCase( name ) ) {
				return format;
			}
		}
		throw new ClassNotFoundException( "No output format " + name );
	}
}
