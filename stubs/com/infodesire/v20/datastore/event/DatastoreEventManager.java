// Stand-in for the host framework (com.infodesire), which can't be had: hands the datastores' events
// to their listeners; the stand-in's datastores call their templates' listeners themselves.
package com.infodesire.v20.datastore.event;

public final class DatastoreEventManager {

	private static final DatastoreEventManager INSTANCE = new DatastoreEventManager();

	private DatastoreEventManager() {
	}

	public static DatastoreEventManager getInstance() {
		return INSTANCE;
	}
}
