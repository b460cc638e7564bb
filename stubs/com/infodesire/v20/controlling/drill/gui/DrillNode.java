// Stand-in for the host framework (com.infodesire), which can't be had: a node of the drill-down's
// tree of dimensions.
package com.infodesire.v20.controlling.drill.gui;

import com.infodesire.v20.controlling.drill.DrillDimension;

import java.util.ArrayList;
import java.util.List;

public class DrillNode {

	private final DrillNode parent;
	private final DrillDimension dimension;
	private final List<DrillNode> children = new ArrayList<>();

	public DrillNode( DrillNode parent, DrillDimension dimension ) {
		this.parent = parent;
		this.dimension = dimension;
	}

	public void add( DrillNode child ) {
		children.add( child );
	}
}
