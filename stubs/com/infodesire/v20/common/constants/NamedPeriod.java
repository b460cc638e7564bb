// Stand-in for the host framework (com.infodesire), which can't be had: the periods named after where
// they lie from a day (this week, last calendar month, ...).
package com.infodesire.v20.common.constants;

public enum NamedPeriod {

	TODAY( "Today" ), THIS_WEEK( "ThisWeek" ), LAST_CALENDAR_WEEK( "LastCalendarWeek" ), THIS_MONTH( "ThisMonth" ),
	LAST_CALENDAR_MONTH( "LastCalendarMonth" ), THIS_QUARTER( "ThisQuarter" ), THIS_HALFYEAR( "ThisHalfyear" ),
	THIS_YEAR( "ThisYear" );

	private final String name;

	NamedPeriod( String name ) {
		this.name = name;
	}

	/** The period of the name; null for an unknown name. */
	public static NamedPeriod forName( String name ) {
		for( NamedPeriod period : values() ) {
			if( period.name.equals( name ) ) {
				return period;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}
}
