// Stand-in for the host framework (com.infodesire), which can't be had: the type of a figure.
package com.infodesire.v20.figures;

public interface FigureType {

	String getName();
}
