// Stand-in for the host framework (com.infodesire), which can't be had: what a document's check
// found wrong with one field.
package com.infodesire.v20.document;

import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableObject;

public class FieldValidity {

	private final String field;
	private final String comment;

	public FieldValidity( String field, String comment ) {
		this.field = field;
		this.comment = comment;
	}

	/** The comment, shown as it is; the flag is the host's and changes nothing here. */
	public LocalizeableObject getLocalizedComment( boolean flag ) {
		return Loc.untranslated( comment );
	}
}
