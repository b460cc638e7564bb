// Stand-in for the host framework (com.infodesire), which can't be had: the host's list of
// documents, built by the caller.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

public class CollectionDocumentImpl extends CollectionDocument {

	/** An empty list. */
	public CollectionDocumentImpl( Application application ) {
		super( application );
	}

	/** An empty list; the flag (the host's caching of the list) has no effect here. */
	public CollectionDocumentImpl( Application application, boolean cached ) {
		super( application );
	}

	/** An empty list shown under the name. */
	public CollectionDocumentImpl( Application application, String name ) {
		super( application );
		setProperty( "Name", name );
	}

	/** An empty list shown under the name; the flag (the host's caching of the list) has no effect here. */
	public CollectionDocumentImpl( Application application, String name, boolean cached ) {
		this( application, name );
	}
}
