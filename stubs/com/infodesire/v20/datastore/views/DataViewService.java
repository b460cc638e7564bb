// Stand-in for the host framework (com.infodesire), which can't be had: the service keeping documents
// in views of the database.
package com.infodesire.v20.datastore.views;

import com.infodesire.v20.document.Document;

public interface DataViewService {

	/** Fills the document's fields that the views compute. */
	void calculateViewFields( Document document ) throws Exception;
}
