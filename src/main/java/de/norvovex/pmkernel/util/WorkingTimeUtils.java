package de.norvovex.pmkernel.util;

import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.Map;

/**
 * Rules for the working times (presences and absences) an employee tracks.
 */
public class WorkingTimeUtils {

	/**
	 * Whether tracking the hours of the presence on the day takes a special vacation beyond the
	 * days its calendar allows a year: the days of it tracked this year on other days, plus this
	 * day (its hours against the planned hours of the day, half a day at most half, else a whole
	 * one), more than the limit. Other presences and a calendar without a limit are never
	 * exceeded.
	 */
	public static boolean vacationLimitExceeded( Projectile projectile, Employee employee, String presence, Date day, double hours ) {
		WorkingTimeType type;
		try {
			type = WorkingTimeType.forName( presence );
		} catch( ClassNotFoundException ex ) {
			return false;
		}
		Calendar calendar = employee.getCalendar();
		Double limit = !WorkingTimeType.isSpecialVacation( type ) || calendar == null ? null : calendar.getVacationLimit( type );
		if( limit == null || hours <= 0 ) {
			return false;
		}
		double planned = employee.findPlannedWorkingTime( projectile, day, ComputationCache.getInstance( projectile.getApplication() ),
			Employee.FindContract.ONLY_SUITABLE, null );
		double days = planned <= 0 ? 0 : hours / planned > 0.5 ? 1 : 0.5;
		DateTime yearBegin = new DateTime( day );
		yearBegin.set( java.util.Calendar.DAY_OF_YEAR, 1 );
		DateTime yearEnd = new DateTime( yearBegin );
		yearEnd.add( java.util.Calendar.YEAR, 1 );
		yearEnd.add( java.util.Calendar.DAY_OF_MONTH, -1 );
		PureDate thisDay = new PureDate( day );
		for( Map.Entry<Date, Double> tracked : employee.findWorkingTimesInDays( projectile, new PureDate( yearBegin ).getTime(),
				new PureDate( yearEnd ).getTime(), presence ).entrySet() ) {
			if( tracked.getValue() != null && !new PureDate( tracked.getKey() ).equals( thisDay ) ) {
				days += tracked.getValue();
			}
		}
		return days > limit;
	}
}
