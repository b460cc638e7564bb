// Stand-in for the host framework (com.infodesire), which can't be had: a period of time from start
// to end.
package com.infodesire.v20.util;

public class TimePeriod {

	private DateTime start;
	private DateTime end;
	/** The length in decimal hours as booked (industrial hours); null when only start and end count. */
	private Double industrialHours;

	/** An empty period, from now to now. */
	public TimePeriod() {
		this( new DateTime(), new DateTime() );
	}

	public TimePeriod( DateTime start, DateTime end ) {
		this.start = start;
		this.end = end;
	}

	public TimePeriod( java.util.Date start, java.util.Date end ) {
		this( new DateTime( start ), new DateTime( end ) );
	}

	public TimePeriod( DateTime start, DateTime end, Double industrialHours ) {
		this( start, end );
		this.industrialHours = industrialHours;
	}

	/** A copy of the other period. */
	public TimePeriod( TimePeriod other ) {
		this( new DateTime( other.start ), new DateTime( other.end ), other.industrialHours );
	}

	/** The parts of this period the other does not cover: none, one or two. */
	public TimePeriods cutOut( TimePeriod other ) {
		TimePeriods parts = new TimePeriods();
		parts.add( new TimePeriod( this ) );
		parts.free( other );
		return parts;
	}

	/** Widens the period to hold the other too; answers the time added, the other's parts outside it before. */
	public TimePeriods extendToInclude( TimePeriod other ) {
		TimePeriods added = other.cutOut( this );
		start = DateUtils.getMin( start, other.start );
		end = DateUtils.getMax( end, other.end );
		return added;
	}

	/** The length as a duration. */
	public Duration getDuration() {
		return new Duration( 24.0, getHours() );
	}

	public DateTime getEnd() {
		return end;
	}

	/** The hours from start to end; none while an end is missing (a running entry). */
	public double getHours() {
		return start == null || end == null ? 0 : ( end.getTime().getTime() - start.getTime().getTime() ) / 3600000.0;
	}

	public Double getIndustrialHours() {
		return industrialHours;
	}

	/** The minutes from start to end; none while an end is missing. */
	public long getMinutes() {
		return start == null || end == null ? 0 : ( end.getTime().getTime() - start.getTime().getTime() ) / 60000;
	}

	public DateTime getStart() {
		return start;
	}

	/** Whether the time lies from start to end, both included; an open (null) side holds all. */
	public boolean isInside( DateTime time ) {
		return ( start == null || !time.before( start ) ) && ( end == null || !time.after( end ) );
	}

	/** Whether the time lies from start to end, as isInside( DateTime ). */
	public boolean isInside( java.util.Date time ) {
		return isInside( new DateTime( time ) );
	}

	/** Whether the periods share a moment, the touching ends included. */
	public boolean overlaps( TimePeriod other ) {
		return !end.before( other.start ) && !other.end.before( start );
	}

	/**
	 * The period written as toString( format ) writes it, "dd.MM.yyyy - dd.MM.yyyy" (with " HH:mm"
	 * unless the format is 5); null for text that writes none. The second argument is the host's.
	 */
	public static TimePeriod parse( String text, Object locale, byte format ) {
		java.text.SimpleDateFormat form = new java.text.SimpleDateFormat( format == 5 ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm" );
		String[] ends = text == null ? new String[0] : text.split( " - " );
		try {
			return ends.length != 2 ? null : new TimePeriod( form.parse( ends[0].trim() ), form.parse( ends[1].trim() ) );
		} catch( java.text.ParseException ex ) {
			return null;
		}
	}

	public void set( DateTime start, DateTime end ) {
		this.start = start;
		this.end = end;
	}

	/** Moves start and end to the day (year and day of the year), keeping their time of day; a missing end stays missing, a period without start (hours only) stays without. */
	public void setDay( int year, int dayOfYear ) {
		if( start == null ) {
			return;
		}
		long length = end == null ? 0 : end.getTime().getTime() - start.getTime().getTime();
		start = new DateTime( start );
		start.set( java.util.Calendar.YEAR, year );
		start.set( java.util.Calendar.DAY_OF_YEAR, dayOfYear );
		end = end == null ? null : new DateTime( start.getTime().getTime() + length );
	}

	public void setEnd( DateTime end ) {
		this.end = end;
	}

	public void setIndustrialHours( Double industrialHours ) {
		this.industrialHours = industrialHours;
	}

	/** Sets the end the minutes after the start. */
	public void setMinutes( int minutes ) {
		end = new DateTime( start.getTime().getTime() + minutes * 60000L );
	}

	public void setStart( DateTime start ) {
		this.start = start;
	}

	/** Sets the end the hours after the start. */
	public void setTimeInHours( double hours ) {
		end = new DateTime( start.getTime().getTime() + Math.round( hours * 3600000 ) );
	}

	/** The times of day, "HH:mm-HH:mm"; a missing end is left empty. */
	@Override
	public String toString() {
		return start.getTimeString() + "-" + ( end == null ? "" : end.getTimeString() );
	}

	/** The period as text in the form of the code: 5 the days only ("dd.MM.yyyy - dd.MM.yyyy"), else with the times. */
	public String toString( byte format ) {
		java.text.SimpleDateFormat form = new java.text.SimpleDateFormat( format == 5 ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm" );
		return form.format( start.getDate() ) + " - " + form.format( end.getDate() );
	}

	/** Whether the periods share more than a moment: touching ends do not count. */
	public boolean trueOverlap( TimePeriod other ) {
		return start.before( other.end ) && other.start.before( end );
	}
}
