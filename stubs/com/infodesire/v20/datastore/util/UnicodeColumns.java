// Stand-in for the host framework (com.infodesire), which can't be had: which columns of a datastore
// keep any Unicode text.
package com.infodesire.v20.datastore.util;

import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.document.template.DocumentTemplate;

public final class UnicodeColumns {

	private UnicodeColumns() {
	}

	/** Whether the field's column keeps any Unicode text: the in-memory datastore keeps Java strings, so always. */
	public static boolean isUnicode( Datastore datastore, DocumentTemplate template, String field ) {
		return true;
	}
}
