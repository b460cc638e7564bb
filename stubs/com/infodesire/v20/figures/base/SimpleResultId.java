// Stand-in for the host framework (com.infodesire), which can't be had: a result id of figure id and
// parameter id.
package com.infodesire.v20.figures.base;

import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.ResultId;

import java.util.Objects;

public class SimpleResultId implements ResultId {

	private final FigureId figureId;
	private final BasicParamId paramId;

	public SimpleResultId( FigureId figureId, BasicParamId paramId ) {
		this.figureId = figureId;
		this.paramId = paramId;
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof SimpleResultId && Objects.equals( figureId, ( (SimpleResultId) other ).figureId )
			&& Objects.equals( paramId, ( (SimpleResultId) other ).paramId );
	}

	@Override
	public int hashCode() {
		return Objects.hash( figureId, paramId );
	}
}
