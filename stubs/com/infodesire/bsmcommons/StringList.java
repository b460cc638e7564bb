// Stand-in for the host framework (com.infodesire), which can't be had: a list of texts that reads
// as one text, the entries joined by the separator.
package com.infodesire.bsmcommons;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

	private final String separator;

	public StringList( String separator ) {
		this.separator = separator;
	}

	@Override
	public String toString() {
		return String.join( separator, this );
	}
}
