// Stand-in for the host framework (com.infodesire), which can't be had: which sums a report shows.
package com.infodesire.v20.report.base;

public enum ShowSums {

	NONE
}
