package de.norvovex.tracking_2;

/**
 * The days a time restriction rule applies to: any day, today, a working day, a holiday or one
 * weekday.
 */
public enum DayType {
	ANY_DAY, ACTUAL_DAY, WORK_DAY, HOLIDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

	/** The day type named, in any case ("Monday", "WORK_DAY"). */
	public static DayType forName( String name ) throws ClassNotFoundException {
		for( DayType type : values() ) {
			if( type.name().equalsIgnoreCase( name ) ) {
				return type;
			}
		}
		// A null or unknown name matches no value and throws; Restriction logs that and skips the
		// special.
		throw new ClassNotFoundException( "Invalid day type: '" + name + "'" );
	}
}
