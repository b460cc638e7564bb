// Stand-in for the host framework (com.infodesire), which can't be had: what a document's check
// found wrong with one field.
package com.infodesire.v20.document;

import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableObject;

public class FieldValidity {

	private final String field;
	private final String comment;
	/** The level found: 0 ok, 1 warning, 2 error, as DocumentValidity's. */
	private final byte validity;

	public FieldValidity( String field, String comment ) {
		this( field, DocumentValidity.OK, comment );
	}

	/** The field found invalid at the level, with the comment. */
	public FieldValidity( String field, byte validity, String comment ) {
		this.field = field;
		this.validity = validity;
		this.comment = comment;
	}

	/** The comment, shown as it is. */
	public LocalizeableObject getLocalizedComment() {
		return Loc.untranslated( comment );
	}

	/** The comment, shown as it is; the flag is the host's and changes nothing here. */
	public LocalizeableObject getLocalizedComment( boolean flag ) {
		return getLocalizedComment();
	}

	/** The level found: 0 ok, 1 warning, 2 error. */
	public byte getValidity() {
		return validity;
	}
}
