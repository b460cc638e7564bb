// Stand-in for the host framework (com.infodesire), which can't be had: the data view service, which
// keeps documents in views of the database. The stand-in has none, so it is never switched on.
package com.infodesire.v20.datastore.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

public class DataViewServiceImpl implements DataViewService {

	public DataViewServiceImpl( Application application, CompoundSpecFactory factory ) {
	}

	public static boolean isGloballyActive() {
		return false;
	}

	/** The stand-in has no views, so no field is computed by one. */
	@Override
	public void calculateViewFields( Document document ) {
	}
}
