// Stand-in for the host framework (com.infodesire), which can't be had: where a figure's values
// come from.
package com.infodesire.v20.figures;

public interface FigureSource {

	String getName();
}
