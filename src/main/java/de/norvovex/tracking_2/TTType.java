package de.norvovex.tracking_2;

/**
 * The kind of a tracked entry: time on a job, a presence (come and leave, holiday, illness, ...)
 * or a custom entry.
 */
public enum TTType {
	JOB, PRESENCE, CUSTOM;

	/** The type named, in any case ("Job", "PRESENCE"); null for no or an unknown name. */
	public static TTType forName( String name ) {
		// A null name matches no constant, because equalsIgnoreCase is false for null.
		for( TTType type : values() ) {
			if( type.name().equalsIgnoreCase( name ) ) {
				return type;
			}
		}
		return null;
	}
}
