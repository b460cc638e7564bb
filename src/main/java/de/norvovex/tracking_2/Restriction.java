package de.norvovex.tracking_2;

import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * When entries of one kind may be tracked: times of day allowed and denied on types of days. With
 * allow rules, only time inside an allowed period of a matching day is kept; deny rules take their
 * time out. A special names a day type on which the whole day is denied.
 */
public class Restriction {

	private final TimeTrackerBase base;
	/**
	 * Each rule is { DayType, TimePeriod }, in this order, as onDay casts them.
	 */
	private final List<Object[]> allowed = new ArrayList<Object[]>();
	private final List<Object[]> denied = new ArrayList<Object[]>();
	private final Set<String> specials = new HashSet<String>();

	public Restriction( TimeTrackerBase base ) {
		this.base = base;
	}

	/** Allows the time of day of the period on days of the type. */
	public void allow( DayType dayType, TimePeriod period ) {
		allowed.add( new Object[] { dayType, period } );
	}

	/** Denies the time of day of the period on days of the type. */
	public void deny( DayType dayType, TimePeriod period ) {
		denied.add( new Object[] { dayType, period } );
	}

	/** The part of the periods the rules leave on the day. */
	public TimePeriods restrict( TimePeriods periods, Day day, TTType type, String name ) {
		return restrict( periods, day, type, name, true );
	}

	/** The part of the periods the rules leave on the day; the specials only count with useSpecials. */
	public TimePeriods restrict( TimePeriods periods, Day day, TTType type, String name, boolean useSpecials ) {
		TimePeriods result = new TimePeriods( periods );
		if( useSpecials ) {
			// Any special whose day type the day has denies the whole day and answers no time at
			// all.
			for( String special : specials ) {
				try {
					if( day.isDayType( DayType.forName( special ) ) ) {
						return new TimePeriods();
					}
				} catch( ClassNotFoundException ex ) {
					base.getApplication().log( ex );
				}
			}
		}
		// Without allow rules all time is allowed. With them, a day no allow rule matches keeps
		// nothing, as the allowed time is then empty.
		if( !allowed.isEmpty() ) {
			TimePeriods allowedTime = onDay( allowed, day );
			// Entry 07:00-12:00 with 08:00-18:00 allowed: outside is 07:00-08:00, leaving
			// 08:00-12:00.
			TimePeriods outside = new TimePeriods( periods ).cutOut( allowedTime );
			result.cutOut( outside );
		}
		// Deny rules go after the allow rules, so a denied time is taken out even where an allow
		// rule covers it.
		result.cutOut( onDay( denied, day ) );
		return result;
	}

	/** The periods of the rules whose day type the day has, moved onto the day. */
	private TimePeriods onDay( List<Object[]> rules, Day day ) {
		TimePeriods result = new TimePeriods();
		for( Object[] rule : rules ) {
			if( day.isDayType( (DayType) rule[0] ) ) {
				TimePeriod period = (TimePeriod) rule[1];
				// Only hour and minute of the rule's times count; their date is ignored.
				DateTime start = atDay( day.getDay(), period.getStart() );
				DateTime end = atDay( day.getDay(), period.getEnd() );
				// A rule whose end is not after its start ends on the next day: 22:00-06:00 runs
				// to 06:00 of the following day, and equal times give a full 24 hours.
				if( !end.after( start ) ) {
					end.add( java.util.Calendar.DAY_OF_MONTH, 1 );
				}
				result.add( new TimePeriod( start, end ) );
			}
		}
		return result;
	}

	private static DateTime atDay( DateTime day, DateTime time ) {
		DateTime result = new DateTime( day );
		result.setMidnight( false );
		result.set( java.util.Calendar.HOUR_OF_DAY, time.get( java.util.Calendar.HOUR_OF_DAY ) );
		result.set( java.util.Calendar.MINUTE, time.get( java.util.Calendar.MINUTE ) );
		return result;
	}

	public void setSpecial( String special ) {
		// A set, so the same special given twice is kept once.
		specials.add( special );
	}
}
