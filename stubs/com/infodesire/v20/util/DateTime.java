// Stand-in for the host framework (com.infodesire), which can't be had: a point in time.
package com.infodesire.v20.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DateTime extends DateTimeBase implements Serializable {

	private long time;
	/** Made from no time (a null DateTime): holds no point in time. */
	private boolean empty;

	public DateTime() {
		this( System.currentTimeMillis() );
	}

	public DateTime( long time ) {
		this.time = time;
	}

	/** The point in time of the date; of null, a DateTime that holds none (isNull). */
	public DateTime( Date date ) {
		this( date == null ? 0 : date.getTime() );
		empty = date == null;
	}

	/** Midnight of the day. */
	public DateTime( com.infodesire.v20.util.time.PureDate day ) {
		this( day.getTime() );
	}

	/** A copy of the other time; of null, a DateTime that holds none (isNull). */
	public DateTime( DateTime other ) {
		this( other == null ? 0 : other.time );
		empty = other == null;
	}

	/** The time written as "d.M.yyyy", or with dateOnly false as "d.M.yyyy H:mm". */
	public DateTime( String text, boolean dateOnly ) {
		try {
			this.time = new java.text.SimpleDateFormat( dateOnly ? "d.M.yyyy" : "d.M.yyyy H:mm" ).parse( text ).getTime();
		} catch( java.text.ParseException ex ) {
			throw new IllegalArgumentException( "Not a date: " + text, ex );
		}
	}

	/** Midnight of the given day; month counts from 1. */
	public DateTime( int year, int month, int day ) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set( year, month - 1, day );
		this.time = calendar.getTimeInMillis();
	}

	/** The calendar field of this time (java.util.Calendar numbering, month from 0). */
	/** The date as the user reads it, "dd.MM.yyyy". */
	public String getDateString() {
		return new java.text.SimpleDateFormat( "dd.MM.yyyy" ).format( getDate() );
	}

	public int get( int field ) {
		return getCalendar().get( field );
	}

	/** Moves the calendar field (a java.util.Calendar constant) by the amount. */
	public void add( int field, int amount ) {
		Calendar calendar = getCalendar();
		calendar.add( field, amount );
		time = calendar.getTimeInMillis();
	}

	/** The point in time as a date, as the project's code reads it. */
	/**
	 * The time as the user types it: with dateOnly the day, "dd.MM.yyyy", with timeOnly the time of
	 * day, "HH:mm", else both, "dd.MM.yyyy HH:mm". The host's further choice changes nothing here.
	 */
	public String getManualDateTimeString( boolean dateOnly, boolean timeOnly, boolean option ) {
		return new java.text.SimpleDateFormat( dateOnly ? "dd.MM.yyyy" : timeOnly ? "HH:mm" : "dd.MM.yyyy HH:mm" ).format( getDate() );
	}

	/** The point in time in milliseconds since 1970. */
	public long getTimeMillis() {
		return time;
	}

	/** The date and time as the user reads them, "dd.MM.yyyy HH:mm". */
	public String getDateTimeString() {
		return new java.text.SimpleDateFormat( "dd.MM.yyyy HH:mm" ).format( getDate() );
	}

	/** The time of day, "HH:mm". */
	public String getTimeString() {
		return new java.text.SimpleDateFormat( "HH:mm" ).format( getDate() );
	}

	public Date getTime() {
		return new Date( time );
	}

	public Date getDate() {
		return new Date( time );
	}

	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( time );
		return calendar;
	}

	/** The present moment. */
	public DateTime now() {
		return new DateTime();
	}

	public boolean before( DateTime other ) {
		return time < other.time;
	}

	public boolean after( DateTime other ) {
		return time > other.time;
	}

	/** -1, 0 or 1 as this point lies before, at or after the other. */
	public int compare( DateTime other ) {
		return compareTo( other );
	}

	@Override
	public int compareTo( DateTimeBase other ) {
		return Long.compare( time, ( (DateTime) other ).time );
	}

	/** The start of this time's day. */
	public DateTime dateOnly() {
		DateTime day = new DateTime( this );
		day.setMidnight( false );
		return day;
	}

	/** The calendar days from this day to the other's day, negative when the other lies before. */
	public long daysTill( DateTime other ) {
		return java.time.temporal.ChronoUnit.DAYS.between( getCalendar().toInstant().atZone( java.time.ZoneId.systemDefault() ).toLocalDate(),
			other.getCalendar().toInstant().atZone( java.time.ZoneId.systemDefault() ).toLocalDate() );
	}

	/** The calendar days from this day to the other's day, as daysTill: the start day is not counted. */
	public long daysUntil( DateTime other ) {
		return daysTill( other );
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof DateTime && ( (DateTime) other ).time == time;
	}

	@Override
	public int hashCode() {
		return Long.hashCode( time );
	}

	/** Midnight of the current day. */
	public DateTime today() {
		Calendar calendar = Calendar.getInstance();
		return new DateTime( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ) + 1, calendar.get( Calendar.DAY_OF_MONTH ) );
	}

	public boolean isNull() {
		return empty;
	}

	/**
	 * Rounds to the calendar field (a java.util.Calendar constant, e.g. 5 the day): the finer fields
	 * are cleared; with down the time stays in its unit, else it moves on to the next one unless it
	 * lies at its start.
	 */
	public void round( int field, boolean down ) {
		Calendar calendar = getCalendar();
		long before = time;
		int[] finer = { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DATE, Calendar.MONTH };
		for( int fine : finer ) {
			if( fine == field || fine == Calendar.HOUR_OF_DAY && field == Calendar.HOUR || fine == Calendar.MONTH && field == Calendar.YEAR ) {
				break;
			}
			calendar.set( fine, fine == Calendar.DATE ? 1 : 0 );
		}
		time = calendar.getTimeInMillis();
		if( !down && time != before ) {
			add( field, 1 );
		}
	}

	/** Rounds the time of day to the nearest multiple of the minutes (halves up), seconds cleared. */
	public void roundMinutes( int minutes ) {
		if( minutes < 1 ) {
			return;
		}
		set( Calendar.SECOND, 0 );
		set( Calendar.MILLISECOND, 0 );
		int minute = get( Calendar.MINUTE );
		add( Calendar.MINUTE, Math.round( (float) minute / minutes ) * minutes - minute );
	}

	/** Sets the calendar field (a java.util.Calendar constant). */
	public void set( int field, int value ) {
		Calendar calendar = getCalendar();
		calendar.set( field, value );
		time = calendar.getTimeInMillis();
	}

	/**
	 * Sets the time of day written "H:mm" or "H:mm:ss", the day kept; with seconds false the seconds
	 * are cleared whatever the text holds.
	 */
	public void setTime( String text, boolean seconds ) {
		String[] parts = text.trim().split( ":" );
		Calendar calendar = getCalendar();
		calendar.set( Calendar.HOUR_OF_DAY, Integer.parseInt( parts[0].trim() ) );
		calendar.set( Calendar.MINUTE, parts.length > 1 ? Integer.parseInt( parts[1].trim() ) : 0 );
		calendar.set( Calendar.SECOND, seconds && parts.length > 2 ? Integer.parseInt( parts[2].trim() ) : 0 );
		calendar.set( Calendar.MILLISECOND, 0 );
		time = calendar.getTimeInMillis();
	}

	/** Moves to midnight at the start of the day, or with endOfDay to the last millisecond of the day. */
	public void setMidnight( boolean endOfDay ) {
		Calendar calendar = getCalendar();
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );
		if( endOfDay ) {
			calendar.add( Calendar.DATE, 1 );
			calendar.add( Calendar.MILLISECOND, -1 );
		}
		time = calendar.getTimeInMillis();
	}

	@Override
	public String toString() {
		return new java.text.SimpleDateFormat( "yyyy-MM-dd HH:mm" ).format( getDate() );
	}
}
