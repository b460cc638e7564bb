// Stand-in for the host framework (com.infodesire), which can't be had: the factory of the compound
// specifications the data view service computes its view fields from.
package com.infodesire.v20.datastore.views;

import com.infodesire.v20.application.Application;

public class CompoundSpecFactory {

	public CompoundSpecFactory( Application application ) {
	}
}
