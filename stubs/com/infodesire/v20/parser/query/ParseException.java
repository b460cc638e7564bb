// Stand-in for the host framework (com.infodesire), which can't be had: a query text that does not parse.
package com.infodesire.v20.parser.query;

public class ParseException extends Exception {

	public ParseException( String message ) {
		super( message );
	}
}
