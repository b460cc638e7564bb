// Stand-in for the host framework (com.infodesire), which can't be had: whether an entry may be added
// to a collection field, and the message telling why not.
package com.infodesire.v20.document.util;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;

import java.util.Map;

public enum CollectionReturnCode {

	/** The entry may be added. */
	OK,
	/** The collection holds the entry already. */
	DUPLICATE;

	/** The message for the user; the field's properties give nothing the stand-in adds. */
	public LocalizedString createMessage( Map<String, Value> properties ) {
		return new LocalizedString( "System", this == OK ? "OK" : "The entry is already in the list" );
	}
}
