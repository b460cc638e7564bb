// Stand-in for the host framework (com.infodesire), which can't be had: small null-safe helpers.
package com.infodesire.v20;

import com.infodesire.v20.document.Value;

import java.util.Objects;

public final class J {

	private J() {
	}

	public static boolean equal( Object a, Object b ) {
		return Objects.equals( a, b );
	}

	public static boolean notEmpty( String text ) {
		return text != null && !text.isEmpty();
	}

	public static boolean notNull( Object object ) {
		return object != null;
	}

	/** A value that is there and not empty. */
	public static boolean notNull( Value value ) {
		return value != null && !value.isNull();
	}
}
