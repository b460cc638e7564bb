// Stand-in for the host framework (com.infodesire), which can't be had: the time planned for a job on
// one day of the team calendar; null when none is.
package com.infodesire.v20.gui.gui5.teamcalendar;

import java.util.Date;

public class StaffingData {

	private final Date date;
	private final Double plannedTime;

	public StaffingData( Date date, Double plannedTime ) {
		this.date = date;
		this.plannedTime = plannedTime;
	}

	public Date getDate() {
		return date;
	}

	public Double getPlannedTime() {
		return plannedTime;
	}
}
