// Stand-in for the host framework (com.infodesire), which can't be had: one value of a drill
// dimension.
package com.infodesire.v20.controlling.drill;

public interface DrillInstance {

	DrillDimension getDimension();

	Object getValue();
}
