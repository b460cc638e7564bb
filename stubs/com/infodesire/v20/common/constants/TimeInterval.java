// Stand-in for the host framework (com.infodesire), which can't be had: a calendar interval.
package com.infodesire.v20.common.constants;

public enum TimeInterval {

	DAILY, WEEKLY, MONTHLY, QUARTERLY, HALFYEARLY, YEARLY;

	/** The interval as the Period fields hold it: Daily, Weekly, Monthly, Quarterly, Halfyearly, Yearly. */
	@Override
	public String toString() {
		return name().charAt( 0 ) + name().substring( 1 ).toLowerCase();
	}
}
