// Stand-in for the host framework (com.infodesire), which can't be had: helpers for document links.
package com.infodesire.v20.document.link;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.DocumentLink;

public final class Links {

	private Links() {
	}

	/** The first key of the linked document; the stand-in keys a document by its id. */
	public static String getFirstKey( Application application, DocumentLink link ) throws DataNotFoundException {
		return application.getDefaultDatastore().load( link ).getId();
	}

	/** The link with its keys as the datastore wrote them; the stand-in's links are all of that form. */
	public static DocumentLink getNonStandardLink( Application application, String clientId, DocumentLink link ) {
		return link;
	}
}
