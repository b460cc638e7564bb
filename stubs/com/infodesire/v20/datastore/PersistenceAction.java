// Stand-in for the host framework (com.infodesire), which can't be had: what was done to a stored
// document, as told to the host's document pool.
package com.infodesire.v20.datastore;

public enum PersistenceAction {
	Update
}
