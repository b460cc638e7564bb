// Stand-in for the host framework (com.infodesire), which can't be had: a list of texts that reads as
// one text, the entries joined by the separator.
package com.infodesire.v20.util;

public class StringList extends com.infodesire.bsmcommons.StringList {

	public StringList( String separator ) {
		super( separator );
	}
}
