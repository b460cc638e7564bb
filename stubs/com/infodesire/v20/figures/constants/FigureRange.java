// Stand-in for the host framework (com.infodesire), which can't be had: the range a figure covers.
package com.infodesire.v20.figures.constants;

public enum FigureRange {

	TOTAL, PERIOD, ACCUMULATED
}
