// Stand-in for the host framework (com.infodesire), which can't be had: the order of values as the user
// reads them: a link by its document's name, any other value by its own order.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

import java.util.Comparator;

public class ValueComparator implements Comparator<Value> {

	private final Application application;

	public ValueComparator( Application application ) {
		this.application = application;
	}

	@Override
	public int compare( Value one, Value other ) {
		if( one.documentLinkValue() == null || other.documentLinkValue() == null ) {
			return one.compareTo( other );
		}
		return name( one.documentLinkValue() ).compareToIgnoreCase( name( other.documentLinkValue() ) );
	}

	/** The name of the linked document; the link itself when it can't be loaded. */
	private String name( DocumentLink link ) {
		try {
			return application.getDocument( link ).getDisplayName();
		} catch( Exception ex ) {
			return link.toString();
		}
	}
}
