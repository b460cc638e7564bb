// Stand-in for the host framework (com.infodesire), which can't be had: a value resolved once and then kept.
package com.infodesire.v20.util.lang;

public class SimpleObjectAdapter<T> {

	private T object;
	private boolean resolved;

	public T get() {
		return object;
	}

	public boolean isResolved() {
		return resolved;
	}

	/** Keeps the object, also null, and counts as resolved from now on. */
	public void set( T object ) {
		this.object = object;
		resolved = true;
	}
}
