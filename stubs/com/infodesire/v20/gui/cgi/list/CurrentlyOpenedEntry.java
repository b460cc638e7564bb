// Stand-in for the host framework (com.infodesire), which can't be had: the entry of a list the user
// opened last; the host keeps it in the session's data under "CurrentlyOpenedEntry".
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;

public final class CurrentlyOpenedEntry {

	private CurrentlyOpenedEntry() {
	}

	/** The link of the opened entry; a null value when none was opened. */
	public static Value getValue( Application application ) {
		Object entry = application.getData( "CurrentlyOpenedEntry" );
		return entry instanceof Value ? (Value) entry : new Value( Value.DOCUMENT_LINK );
	}
}
