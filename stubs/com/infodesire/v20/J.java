// Stand-in for the host framework (com.infodesire), which can't be had: short checks on values.
package com.infodesire.v20;

public final class J {

	private J() {
	}

	public static boolean notEmpty( String text ) {
		return text != null && !text.isEmpty();
	}

	public static boolean notNull( Object object ) {
		return object != null;
	}
}
