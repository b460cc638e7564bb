// Stand-in for the host framework (com.infodesire), which can't be had: how a person is notified.
package com.infodesire.v20.common.constants;

public enum NotificationType {

	NONE, INTERNAL_MAIL, EXTERNAL_MAIL, ALL;

	public static NotificationType forName( String name ) throws ClassNotFoundException {
		for( NotificationType type : values() ) {
			if( type.name().equals( name ) ) {
				return type;
			}
		}
		throw new ClassNotFoundException( "Invalid notification type name: '" + name + "'" );
	}

	public String getName() {
		return name();
	}
}
