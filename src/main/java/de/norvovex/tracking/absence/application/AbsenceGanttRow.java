package de.norvovex.tracking.absence.application;

import com.infodesire.v20.application.Application;

import de.norvovex.gantt.GanttRow;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.WorkingTimeType;

import java.util.Date;
import java.util.SortedMap;

/**
 * One row of the absence chart: an employee's absences of one kind from start to end, a day each,
 * captioned with the kind's name.
 */
public class AbsenceGanttRow implements GanttRow {

	private final String caption;
	private final SortedMap<Date, WorkingTime> absences;

	public AbsenceGanttRow( Employee employee, Date start, Date end, Application application, WorkingTimeType type ) {
		// The caption is the localized name of the kind under Value.Presence.
		caption = application.getCaption( "Value.Presence", type.getName() );
		absences = employee.findAbsences( start, end, type );
	}

	/** The days of the row's absences, each with its absence. */
	public SortedMap<Date, WorkingTime> getAbsences() {
		// AbsenceImage looks each day up at local midnight, so only entries keyed at midnight are
		// drawn.
		return absences;
	}

	public String getCaption() {
		return caption;
	}

	/** Whether the absence of the day takes half of it only. */
	public static boolean isHalfDay( WorkingTime absence ) {
		// Any other mode counts as a full day.
		return absence.getMode() == WorkingTimeMode.HALF_DAY;
	}
}
