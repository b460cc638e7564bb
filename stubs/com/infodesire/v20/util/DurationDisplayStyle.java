// Stand-in for the host framework (com.infodesire), which can't be had: how durations are shown,
// as hours:minutes (classic) or as decimal hours (industrial).
package com.infodesire.v20.util;

public enum DurationDisplayStyle {

	CLASSIC, INDUSTRIAL;

	public static final DurationDisplayStyle DEFAULT = CLASSIC;

	public static DurationDisplayStyle forName( String name ) throws ClassNotFoundException {
		for( DurationDisplayStyle style : values() ) {
			if( style.name().equals( name ) ) {
				return style;
			}
		}
		throw new ClassNotFoundException( "Invalid duration display style name: '" + name + "'" );
	}
}
