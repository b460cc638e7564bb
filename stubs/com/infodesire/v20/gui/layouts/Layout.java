// Stand-in for the host framework (com.infodesire), which can't be had: one layout of a template's
// view. A field stands on the tab that its field property "<layout>.Tab" names.
package com.infodesire.v20.gui.layouts;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

public class Layout {

	private final Document document;
	private final String name;

	Layout( Document document, String name ) {
		this.document = document;
		this.name = name;
	}

	public boolean isFieldOnTab( String field, String tab ) {
		Value placed = document.getProperty( field, name + ".Tab" );
		return placed != null && tab.equals( placed.stringValue() );
	}
}
