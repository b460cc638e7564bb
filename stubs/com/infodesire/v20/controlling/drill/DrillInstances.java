// Stand-in for the host framework (com.infodesire), which can't be had: the values of one drill
// dimension.
package com.infodesire.v20.controlling.drill;

import com.infodesire.v20.datastore.DataNotFoundException;

import java.util.Collection;

public interface DrillInstances {

	DrillDimension getDimension();

	Collection getInstances() throws DataNotFoundException;
}
