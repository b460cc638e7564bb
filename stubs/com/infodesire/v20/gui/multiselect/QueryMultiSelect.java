// Stand-in for the host framework (com.infodesire), which can't be had: the documents a query finds,
// offered under a caption to pick from.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.locale.LocalizedString;

public class QueryMultiSelect {

	private final Application application;
	private final LocalizedString caption;
	private final Query query;

	public QueryMultiSelect( Application application, LocalizedString caption, Query query ) {
		this.application = application;
		this.caption = caption;
		this.query = query;
	}

	/** The documents the query finds now. */
	public CollectionDocument load() {
		return application.performQuery( query );
	}
}
