// Stand-in for the host framework (com.infodesire), which can't be had: the chosen layout of a
// report.
package com.infodesire.v20.report.selection;

public class ReportSelection {

	private final String name;

	/** The report's default layout, of no name. */
	public ReportSelection() {
		this( null );
	}

	public ReportSelection( String name ) {
		this.name = name;
	}

	/** The name the layout is chosen by. */
	public String getName() {
		return name;
	}
}
