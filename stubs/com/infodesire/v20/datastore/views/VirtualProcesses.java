// Stand-in for the host framework (com.infodesire), which can't be had: processes kept as a view of
// the database instead of documents of their own. The stand-in has no data views (see
// DataViewServiceImpl), so they are never switched on.
package com.infodesire.v20.datastore.views;

public final class VirtualProcesses {

	private VirtualProcesses() {
	}

	public static boolean active() {
		return DataViewServiceImpl.isGloballyActive();
	}
}
