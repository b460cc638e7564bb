// Stand-in for the host framework (com.infodesire), which can't be had: the total figure value of a
// document just created.
package com.infodesire.v20.figures.base;

import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.FigureId;

import java.util.Date;

public class InitialTotalResult extends BasicResult {

	public InitialTotalResult( FigureId figureId, DocumentId documentId, Value value ) {
		super( new SimpleResultId( figureId, new BasicParamId( documentId, com.infodesire.v20.figures.constants.FigureRange.TOTAL,
			null, null, null, false ) ), new SimpleDatedValue( value, new Date() ) );
	}
}
