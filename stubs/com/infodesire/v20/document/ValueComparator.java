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

	/** Links by the caption of their documents (the link itself when it can't be loaded), ignoring case. */
	@Override
	public int compare( Value one, Value other ) {
		if( one.documentLinkValue() == null || other.documentLinkValue() == null ) {
			return one.compareTo( other );
		}
		return application.getCaption( one.documentLinkValue() ).compareToIgnoreCase( application.getCaption( other.documentLinkValue() ) );
	}
}
