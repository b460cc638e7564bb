// Stand-in for the host framework (com.infodesire), which can't be had: a dimension a controlling
// drill-down can split figures by (customer, project, time period, ...).
package com.infodesire.v20.controlling.drill;

public interface DrillDimension {

	String getName();
}
