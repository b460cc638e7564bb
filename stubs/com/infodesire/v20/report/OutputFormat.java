// Stand-in for the host framework (com.infodesire), which can't be had: where a report goes.
package com.infodesire.v20.report;

public enum OutputFormat {

	/** Shown in a view. */
	VIEW,
	/** A spreadsheet file offered for download. */
	XLS
}
