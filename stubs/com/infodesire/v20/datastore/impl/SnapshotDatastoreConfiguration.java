// Stand-in for the host framework (com.infodesire), which can't be had: the settings of a datastore
// whose documents are computed, not stored.
package com.infodesire.v20.datastore.impl;

import com.infodesire.v20.datastore.DatastoreConfiguration;

public class SnapshotDatastoreConfiguration extends DatastoreConfiguration {
}
