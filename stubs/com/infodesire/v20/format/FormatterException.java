// Stand-in for the host framework (com.infodesire), which can't be had: formatted output that can't
// be written.
package com.infodesire.v20.format;

public class FormatterException extends Exception {

	public FormatterException( String message ) {
		super( message );
	}
}
