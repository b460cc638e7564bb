// Stand-in for the host framework (com.infodesire), which can't be had: a text that does not write a
// link to a document.
package com.infodesire.v20.document;

import com.infodesire.v20.datastore.DatastoreException;

public class MalformedDocumentLinkException extends DatastoreException {

	public MalformedDocumentLinkException( String message ) {
		super( message );
	}
}
