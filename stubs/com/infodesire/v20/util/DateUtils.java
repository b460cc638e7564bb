// Stand-in for the host framework (com.infodesire), which can't be had: date helpers.
package com.infodesire.v20.util;

import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.common.constants.TimeInterval;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class DateUtils {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private DateUtils() {
	}

	/**
	 * The format an interval is captioned by, in the user's language: a day as "dd.MM.", a week by
	 * its number and year, a month, quarter or half year by the name of its first month and the year,
	 * a year by its number.
	 */
	public static java.text.DateFormat createDateFormat( TimeInterval interval, com.infodesire.v20.application.Application application ) {
		String pattern = interval == TimeInterval.DAILY ? "dd.MM." : interval == TimeInterval.WEEKLY ? "ww/YYYY"
			: interval == TimeInterval.YEARLY ? "yyyy" : "MMM yyyy";
		return new java.text.SimpleDateFormat( pattern, application.getLocale() );
	}

	/**
	 * The intervals from the one holding start to the one holding end, in order, each from its first
	 * day to its last (both at midnight).
	 */
	public static List<TimePeriod> createIntervals( Date start, Date end, TimeInterval interval ) {
		List<TimePeriod> periods = new ArrayList<>();
		LocalDate last = day( end );
		for( LocalDate first = intervalStart( day( start ), interval ); !first.isAfter( last ); first = intervalAfter( first, interval ) ) {
			periods.add( new TimePeriod( midnight( first ), midnight( intervalAfter( first, interval ).minusDays( 1 ) ) ) );
		}
		return periods;
	}

	/**
	 * The period of the code, in the order Today, ThisWeek, LastCalendarWeek, LastCalendarMonth, ThisMonth, ThisQuarter, ThisYear,
	 * LastYear, then (the planning view's date ranges, 1 to 21) NextWeek, NextMonth, NextQuarter, NextYear, LastQuarter,
	 * ThisHalfyear, ThreeMonths, SixMonths, TwelveMonths, TwoWeeks, FourWeeks, LastAndThisMonth, ThisAndNextYear, LastTwelveMonths.
	 */
	public static TimePeriod createPeriod( byte code ) {
		return createPeriod( new String[] { "Today", "ThisWeek", "LastCalendarWeek", "LastCalendarMonth", "ThisMonth", "ThisQuarter", "ThisYear",
			"LastYear", "NextWeek", "NextMonth", "NextQuarter", "NextYear", "LastQuarter", "ThisHalfyear", "ThreeMonths", "SixMonths",
			"TwelveMonths", "TwoWeeks", "FourWeeks", "LastAndThisMonth", "ThisAndNextYear", "LastTwelveMonths" }[code] );
	}

	/** The named period around today, from its first day to its last (both at midnight). */
	public static TimePeriod createPeriod( String name ) {
		LocalDate today = LocalDate.now();
		LocalDate start;
		LocalDate end;
		switch( name ) {
			case "Today": start = today; end = today; break;
			case "ThisWeek": start = today.with( DayOfWeek.MONDAY ); end = start.plusDays( 6 ); break;
			case "LastCalendarWeek": start = today.with( DayOfWeek.MONDAY ).minusWeeks( 1 ); end = start.plusDays( 6 ); break;
			case "ThisMonth": case "ActualMonth": start = today.withDayOfMonth( 1 ); end = today.with( TemporalAdjusters.lastDayOfMonth() ); break;
			case "LastCalendarMonth": start = today.withDayOfMonth( 1 ).minusMonths( 1 ); end = start.with( TemporalAdjusters.lastDayOfMonth() ); break;
			case "ThisQuarter": start = today.withDayOfMonth( 1 ).withMonth( ( today.getMonthValue() - 1 ) / 3 * 3 + 1 ); end = start.plusMonths( 3 ).minusDays( 1 ); break;
			case "ThisYear": start = today.withDayOfYear( 1 ); end = today.with( TemporalAdjusters.lastDayOfYear() ); break;
			case "LastYear": start = today.withDayOfYear( 1 ).minusYears( 1 ); end = start.with( TemporalAdjusters.lastDayOfYear() ); break;
			case "NextWeek": start = today.with( DayOfWeek.MONDAY ).plusWeeks( 1 ); end = start.plusDays( 6 ); break;
			case "TwoWeeks": case "FourWeeks": start = today.with( DayOfWeek.MONDAY ); end = start.plusWeeks( name.startsWith( "Two" ) ? 2 : 4 ).minusDays( 1 ); break;
			case "NextMonth": start = today.withDayOfMonth( 1 ).plusMonths( 1 ); end = start.with( TemporalAdjusters.lastDayOfMonth() ); break;
			case "ThreeMonths": case "SixMonths": case "TwelveMonths": start = today.withDayOfMonth( 1 );
				end = start.plusMonths( name.startsWith( "Three" ) ? 3 : name.startsWith( "Six" ) ? 6 : 12 ).minusDays( 1 ); break;
			case "LastAndThisMonth": case "LastTwelveMonths": start = today.withDayOfMonth( 1 ).minusMonths( name.startsWith( "LastAnd" ) ? 1 : 11 );
				end = today.with( TemporalAdjusters.lastDayOfMonth() ); break;
			case "LastQuarter": case "NextQuarter": start = today.withDayOfMonth( 1 ).withMonth( ( today.getMonthValue() - 1 ) / 3 * 3 + 1 )
				.plusMonths( name.startsWith( "Last" ) ? -3 : 3 ); end = start.plusMonths( 3 ).minusDays( 1 ); break;
			case "ThisHalfyear": start = today.withDayOfMonth( 1 ).withMonth( ( today.getMonthValue() - 1 ) / 6 * 6 + 1 ); end = start.plusMonths( 6 ).minusDays( 1 ); break;
			case "NextYear": case "ThisAndNextYear": start = today.withDayOfYear( 1 ).plusYears( name.startsWith( "Next" ) ? 1 : 0 );
				end = today.withDayOfYear( 1 ).plusYears( 2 ).minusDays( 1 ); break;
			default: throw new IllegalArgumentException( "No period " + name );
		}
		return new TimePeriod( midnight( start ), midnight( end ) );
	}

	/** The named period around the day, from its first day to its last (both at midnight); null for none. */
	public static TimePeriod createPeriod( NamedPeriod period, DateTime day ) {
		if( period == null ) {
			return null;
		}
		LocalDate today = day.getTime().toInstant().atZone( ZoneId.systemDefault() ).toLocalDate();
		LocalDate start;
		switch( period ) {
			case TODAY: start = today; break;
			case THIS_WEEK: start = today.with( DayOfWeek.MONDAY ); break;
			case LAST_CALENDAR_WEEK: start = today.with( DayOfWeek.MONDAY ).minusWeeks( 1 ); break;
			case THIS_MONTH: start = today.withDayOfMonth( 1 ); break;
			case LAST_CALENDAR_MONTH: start = today.withDayOfMonth( 1 ).minusMonths( 1 ); break;
			case THIS_QUARTER: start = today.withDayOfMonth( 1 ).withMonth( ( today.getMonthValue() - 1 ) / 3 * 3 + 1 ); break;
			case THIS_HALFYEAR: start = today.withDayOfMonth( 1 ).withMonth( ( today.getMonthValue() - 1 ) / 6 * 6 + 1 ); break;
			default: start = today.withDayOfYear( 1 ); break;
		}
		LocalDate end = period == NamedPeriod.TODAY ? start : period.name().endsWith( "WEEK" ) ? start.plusDays( 6 )
			: start.plusMonths( period.name().endsWith( "MONTH" ) ? 1 : period == NamedPeriod.THIS_QUARTER ? 3 : period == NamedPeriod.THIS_HALFYEAR ? 6 : 12 ).minusDays( 1 );
		return new TimePeriod( midnight( start ), midnight( end ) );
	}

	/** The days as ranges of days that follow each other (findPeriods with no day between included), in order. */
	public static List<com.infodesire.v20.util.range.Range<com.infodesire.v20.util.time.PureDate>> createRanges(
			java.util.SortedSet<com.infodesire.v20.util.time.PureDate> days ) {
		java.util.SortedMap<Date, com.infodesire.v20.util.time.PureDate> byDate = new java.util.TreeMap<>();
		days.forEach( day -> byDate.put( day.getTime(), day ) );
		List<com.infodesire.v20.util.range.Range<com.infodesire.v20.util.time.PureDate>> ranges = new ArrayList<>();
		for( TimePeriod period : findPeriods( byDate, day -> false ) ) {
			ranges.add( new com.infodesire.v20.util.range.SimpleRange<>( byDate.get( period.getStart().getTime() ), true,
				byDate.get( period.getEnd().getTime() ), true ) );
		}
		return ranges;
	}

	/** The days from start to end, in order. */
	public static List<Date> dates( Date start, Date end ) {
		List<Date> days = new ArrayList<>();
		iterator( start, end ).forEachRemaining( days::add );
		return days;
	}

	/**
	 * The days as periods from a first day to a last: days that follow each other belong to one
	 * period, and so do days whose days between all count as included (e.g. free days).
	 */
	public static List<TimePeriod> findPeriods( java.util.SortedMap<Date, ?> days, java.util.function.Predicate<Date> include ) {
		List<TimePeriod> periods = new ArrayList<>();
		Date first = null;
		Date last = null;
		for( Date day : days.keySet() ) {
			if( last != null && !between( last, day ).stream().allMatch( include ) ) {
				periods.add( new TimePeriod( first, last ) );
				first = null;
			}
			first = first == null ? day : first;
			last = day;
		}
		if( first != null ) {
			periods.add( new TimePeriod( first, last ) );
		}
		return periods;
	}

	/** The days after one day and before the other. */
	private static List<Date> between( Date after, Date before ) {
		List<Date> days = new ArrayList<>();
		Calendar day = Calendar.getInstance();
		day.setTime( after );
		day.add( Calendar.DATE, 1 );
		while( new DateTime( day.getTime() ).daysTill( new DateTime( before ) ) > 0 ) {
			days.add( day.getTime() );
			day.add( Calendar.DATE, 1 );
		}
		return days;
	}

	/** The interval a period from start to end spans: a day, a week, a month, ... a year. */
	public static TimeInterval findInterval( Date start, Date end ) {
		long days = ( end.getTime() - start.getTime() ) / DAY + 1;
		return days <= 1 ? TimeInterval.DAILY : days <= 7 ? TimeInterval.WEEKLY : days <= 31 ? TimeInterval.MONTHLY
			: days <= 92 ? TimeInterval.QUARTERLY : days <= 184 ? TimeInterval.HALFYEARLY : TimeInterval.YEARLY;
	}

	/** The interval after the one holding the date, from its first day to its last (both at midnight). */
	public static TimePeriod findNextInterval( Date date, TimeInterval interval ) {
		LocalDate first = intervalAfter( intervalStart( day( date ), interval ), interval );
		return new TimePeriod( midnight( first ), midnight( intervalAfter( first, interval ).minusDays( 1 ) ) );
	}

	/** The interval before the one holding the date, from its first day to its last (both at midnight). */
	public static TimePeriod findPreviousInterval( Date date, TimeInterval interval ) {
		LocalDate next = intervalStart( day( date ), interval );
		LocalDate first = intervalStart( next.minusDays( 1 ), interval );
		return new TimePeriod( midnight( first ), midnight( next.minusDays( 1 ) ) );
	}

	/** The later of the two; a null one counts as none. */
	public static <T extends Comparable<? super T>> T getMax( T a, T b ) {
		return a == null ? b : b == null ? a : a.compareTo( b ) >= 0 ? a : b;
	}

	/** The earlier of the two; a null one counts as none. */
	public static <T extends Comparable<? super T>> T getMin( T a, T b ) {
		return a == null ? b : b == null ? a : a.compareTo( b ) <= 0 ? a : b;
	}

	/** The name of the day's weekday in the user's language, in full, or else short. */
	public static String getWeekDayName( DateTime day, boolean full, com.infodesire.v20.application.Application application ) {
		return new java.text.SimpleDateFormat( full ? "EEEE" : "EEE", application.getLocale() ).format( day.getDate() );
	}

	/** The hours of the day: 24, or 23 or 25 on the days the clock changes. */
	public static double getHours( DateTime day ) {
		LocalDate date = day.getTime().toInstant().atZone( ZoneId.systemDefault() ).toLocalDate();
		return java.time.Duration.between( date.atStartOfDay( ZoneId.systemDefault() ), date.plusDays( 1 ).atStartOfDay( ZoneId.systemDefault() ) ).toMinutes() / 60.0;
	}

	/** Whether the day is a Saturday or a Sunday. */
	public static boolean isWeekend( Date day ) {
		DayOfWeek weekday = day( day ).getDayOfWeek();
		return weekday == DayOfWeek.SATURDAY || weekday == DayOfWeek.SUNDAY;
	}

	/** Whether the day is a Saturday or a Sunday. */
	public static boolean isWeekend( DateTime day ) {
		return isWeekend( day.getTime() );
	}

	/** The days from start to end: start, then a day later each, up to end. */
	public static Iterator<Date> iterator( Date start, Date end ) {
		List<Date> days = new ArrayList<>();
		Calendar day = Calendar.getInstance();
		day.setTime( start );
		while( !day.getTime().after( end ) ) {
			days.add( day.getTime() );
			day.add( Calendar.DATE, 1 );
		}
		return days.iterator();
	}

	/**
	 * The dates from start on, moved by the step of the calendar field each time, up to end (down to
	 * it with a negative step); without an end they go on without limit.
	 */
	public static Iterator<Date> iterator( Date start, Date end, int field, int step ) {
		return new Iterator<Date>() {
			private final Calendar next = calendar( start );

			@Override
			public boolean hasNext() {
				return end == null || ( step < 0 ? !next.getTime().before( end ) : !next.getTime().after( end ) );
			}

			@Override
			public Date next() {
				Date date = next.getTime();
				next.add( field, step );
				return date;
			}
		};
	}

	/**
	 * The interval of the older code (1 daily, 2 weekly, 3 monthly, 4 quarterly, 5 half-yearly,
	 * 6 yearly); IllegalArgumentException for another code.
	 */
	public static TimeInterval old2newTimeInterval( byte code ) {
		if( code < 1 || code > TimeInterval.values().length ) {
			throw new IllegalArgumentException( "No time interval of the code " + code );
		}
		return TimeInterval.values()[code - 1];
	}

	private static Calendar calendar( Date date ) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( date );
		return calendar;
	}

	private static LocalDate day( Date date ) {
		return date.toInstant().atZone( ZoneId.systemDefault() ).toLocalDate();
	}

	/** The first day after the interval that starts on the day. */
	private static LocalDate intervalAfter( LocalDate first, TimeInterval interval ) {
		switch( interval ) {
			case DAILY: return first.plusDays( 1 );
			case WEEKLY: return first.plusWeeks( 1 );
			case MONTHLY: return first.plusMonths( 1 );
			case QUARTERLY: return first.plusMonths( 3 );
			case HALFYEARLY: return first.plusMonths( 6 );
			default: return first.plusYears( 1 );
		}
	}

	/** The first day of the interval holding the day. */
	private static LocalDate intervalStart( LocalDate day, TimeInterval interval ) {
		switch( interval ) {
			case DAILY: return day;
			case WEEKLY: return day.with( DayOfWeek.MONDAY );
			case MONTHLY: return day.withDayOfMonth( 1 );
			case QUARTERLY: return day.withDayOfMonth( 1 ).withMonth( ( day.getMonthValue() - 1 ) / 3 * 3 + 1 );
			case HALFYEARLY: return day.withDayOfMonth( 1 ).withMonth( ( day.getMonthValue() - 1 ) / 6 * 6 + 1 );
			default: return day.withDayOfYear( 1 );
		}
	}

	private static DateTime midnight( LocalDate day ) {
		return new DateTime( day.atStartOfDay( ZoneId.systemDefault() ).toInstant().toEpochMilli() );
	}

}
