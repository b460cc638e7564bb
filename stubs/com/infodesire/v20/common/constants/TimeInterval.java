// Stand-in for the host framework (com.infodesire), which can't be had: a calendar interval.
package com.infodesire.v20.common.constants;

public enum TimeInterval {

	DAILY, WEEKLY, MONTHLY, QUARTERLY, HALFYEARLY, YEARLY
}
