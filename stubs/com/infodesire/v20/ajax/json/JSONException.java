// Stand-in for the host framework (com.infodesire), which can't be had: the error of the framework's
// JSON classes; a checked exception, thrown where the served org.json package reports a fault.
package com.infodesire.v20.ajax.json;

public class JSONException extends Exception {

	public JSONException( String message ) {
		super( message );
	}

	/** The fault the served org.json package reported. */
	public JSONException( org.json.JSONException cause ) {
		super( cause.getMessage(), cause );
	}
}
