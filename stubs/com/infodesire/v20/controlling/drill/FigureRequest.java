// Stand-in for the host framework (com.infodesire), which can't be had: a figure asked for in a
// drill-down, by type and source.
package com.infodesire.v20.controlling.drill;

import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;

public class FigureRequest {

	private final FigureType figureType;
	private final FigureSource figureSource;

	public FigureRequest( FigureType figureType, FigureSource figureSource ) {
		this.figureType = figureType;
		this.figureSource = figureSource;
	}

	public FigureSource getFigureSource() {
		return figureSource;
	}

	public FigureType getFigureType() {
		return figureType;
	}
}
