// Stand-in for the host framework (com.infodesire), which can't be had: the finer kind of a field's
// value beyond its value type, e.g. a number shown as a duration.
package com.infodesire.bsm.api.document;

public enum SubType {

	/** A number of hours shown as a duration (days, hours or months). */
	DURATION
}
