// Stand-in for the host framework (com.infodesire), which can't be had: hints handed to the datastore
// with an update.
package com.infodesire.v20.datastore;

public class UpdateHints {
}
