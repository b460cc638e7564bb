// Stand-in for the host framework (com.infodesire), which can't be had: a report definition that
// can't be read.
package com.infodesire.v20.parser.report;

public class ParseException extends Exception {

	public ParseException( String message ) {
		super( message );
	}
}
