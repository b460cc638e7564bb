// Stand-in for the host framework (com.infodesire), which can't be had: what a document's check
// found wrong with one field.
package com.infodesire.v20.document;

import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableObject;

public class FieldValidity {

	private final String field;
	private final String comment;
	private final byte validity;

	/** What was found wrong with the field, at the level (1 warning, 2 error). */
	public FieldValidity( String field, String comment, byte validity ) {
		this.field = field;
		this.comment = comment;
		this.validity = validity;
	}

	/** The comment, shown as it is. */
	public LocalizeableObject getLocalizedComment() {
		return Loc.untranslated( comment );
	}

	/** The comment, shown as it is; the flag is the host's and changes nothing here. */
	public LocalizeableObject getLocalizedComment( boolean flag ) {
		return Loc.untranslated( comment );
	}

	/** The level of what was found: 1 warning, 2 error. */
	public byte getValidity() {
		return validity;
	}
}
