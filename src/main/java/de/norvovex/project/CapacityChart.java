package de.norvovex.project;

import com.infodesire.v20.util.DateTime;

import java.util.Calendar;

/**
 * The periods capacity charts are split into, by the chart's Period (Daily, Weekly, Monthly,
 * Quarterly or Quartal, Halfyearly, Yearly; Weekly when unknown).
 */
public final class CapacityChart {

	private CapacityChart() {
	}

	/** The heading of a period's column: its day, calendar week (of its week's year), month, quarter, half or year. */
	public static String getPeriodStatement( String period, DateTime start, DateTime end ) {
		int year = start.get( Calendar.YEAR );
		int month = start.get( Calendar.MONTH );
		switch( period ) {
			case "Daily": return start.getDateString();
			case "Monthly": return ( month + 1 ) + "/" + year;
			case "Quarterly":
			// The month is zero-based: May (4) gives 4 / 3 + 1 = Q2, and 4 / 6 + 1 = H1 below.
			case "Quartal": return "Q" + ( month / 3 + 1 ) + "/" + year;
			case "Halfyearly": return "H" + ( month / 6 + 1 ) + "/" + year;
			case "Yearly": return String.valueOf( year );
			// The year is the week's year, not the calendar year: a day at the turn of the year
			// can be in week 1, and the heading then names the next year.
			default: return "CW " + start.get( Calendar.WEEK_OF_YEAR ) + "/" + start.getCalendar().getWeekYear();
		}
	}

	/** The java.util.Calendar field a period steps by. */
	public static int periodString2Constant( String period ) {
		switch( period ) {
			case "Daily": return Calendar.DAY_OF_MONTH;
			case "Monthly":
			case "Quarterly":
			case "Quartal":
			// Quarter and half year step by months; periodString2Factor gives how many.
			case "Halfyearly": return Calendar.MONTH;
			case "Yearly": return Calendar.YEAR;
			default: return Calendar.WEEK_OF_YEAR;
		}
	}

	/** How many steps of its field a period takes: 3 months a quarter, 6 a half year, else 1. */
	public static int periodString2Factor( String period ) {
		switch( period ) {
			case "Quarterly":
			case "Quartal": return 3;
			case "Halfyearly": return 6;
			default: return 1;
		}
	}
}
