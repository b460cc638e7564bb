// Stand-in for the host framework (com.infodesire), which can't be had: the rules that say what the
// user may do with a document beyond reading and writing it.
package com.infodesire.v20.access;

import com.infodesire.v20.document.Document;

public final class BsmAccessLogic {

	private BsmAccessLogic() {
	}

	/**
	 * Whether the user may create a new document through the document's field (e.g. a project's
	 * "Subprojects"): the user may write the document (access 3 or more), the document has the
	 * field, it is enabled and its property "ShowNew" does not say no.
	 */
	public static boolean allowCreateNewDocumentViaField( Document document, String field ) {
		com.infodesire.v20.document.Value showNew = document.getProperty( field, "ShowNew" );
		return document.getAccess() >= 3 && document.hasValue( field ) && document.isEnabled( field )
			&& ( showNew == null || showNew.isNull() || showNew.booleanValue() );
	}
}
