// Stand-in for Restlet (org.restlet), which is not served: an HTTP status.
package org.restlet.data;

/**
 * Compared by identity here; Restlet compares codes.
 */
public final class Status {

	public static final Status SUCCESS_OK = new Status( 200 );
	public static final Status CLIENT_ERROR_BAD_REQUEST = new Status( 400 );
	public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status( 401 );
	public static final Status CLIENT_ERROR_FORBIDDEN = new Status( 403 );
	public static final Status SERVER_ERROR_INTERNAL = new Status( 500 );

	private final int code;

	public Status( int code ) {
		this.code = code;
	}

	@Override
	public String toString() {
		return String.valueOf( code );
	}
}
