package de.norvovex.gantt.chart;

import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Holiday;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What a gantt chart of a period reads once for all its rows: the absences of each employee in the
 * period, by day, and the holidays of each branch, by day.
 */
public class GanttCache {

	private final DateTime start;
	private final DateTime end;
	/** By employee id, the absences of the period by day. */
	private final Map<String, Map<PureDate, WorkingTime>> absences = new HashMap<String, Map<PureDate, WorkingTime>>();
	/** By branch, the holiday of each day asked for; null for a day that is none. */
	private final Map<String, Map<PureDate, Holiday>> holidays = new HashMap<String, Map<PureDate, Holiday>>();

	/**
	 * start and end bound the absence lookups only; holidays are read day by day.
	 */
	public GanttCache( DateTime start, DateTime end ) {
		this.start = start;
		this.end = end;
	}

	/** The employee's absence on the day; null when there is none. */
	public WorkingTime getAbsence( Employee employee, Date day ) {
		// Absences are read once per employee for the whole period; later changes are not seen.
		Map<PureDate, WorkingTime> days = absences.get( employee.getId() );
		if( days == null ) {
			days = new HashMap<PureDate, WorkingTime>();
			for( WorkingTime absence : employee.findAbsences( start.getTime(), end.getTime() ).values() ) {
				// A second absence on the same date replaces the first.
				days.put( new PureDate( absence.getDate() ), absence );
			}
			absences.put( employee.getId(), days );
		}
		return days.get( new PureDate( day ) );
	}

	/** The holiday of the branch on the day; null when the day is none. */
	public Holiday getHoliday( Projectile projectile, String filiale, Date day ) {
		Map<PureDate, Holiday> days = holidays.get( filiale );
		if( days == null ) {
			days = new HashMap<PureDate, Holiday>();
			holidays.put( filiale, days );
		}
		PureDate pureDay = new PureDate( day );
		// containsKey rather than a null check, so a day known to be no holiday is not asked for
		// again.
		if( !days.containsKey( pureDay ) ) {
			days.put( pureDay, projectile.getHoliday( filiale, pureDay ) );
		}
		return days.get( pureDay );
	}
}
