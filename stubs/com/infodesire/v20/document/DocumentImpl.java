// Stand-in for the host framework (com.infodesire), which can't be had: the host's document class.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

public class DocumentImpl extends Document {

	public DocumentImpl( Application application ) {
		super( application );
	}

	public DocumentImpl( Document other ) {
		super( other, true, true );
	}

	public DocumentImpl( Document other, boolean keepIdentity, boolean keepProperties ) {
		super( other, keepIdentity, keepProperties );
	}
}
