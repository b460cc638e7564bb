// Stand-in for the host framework (com.infodesire), which can't be had: the data view service, which
// keeps documents in views of the database. The stand-in has none, so it is never switched on.
package com.infodesire.v20.datastore.views;

public class DataViewServiceImpl {

	public static boolean isGloballyActive() {
		return false;
	}
}
