// Stand-in for the host framework (com.infodesire), which can't be had: a figure the figures manager
// computes for documents of one type: a value for one document and period, or for many at once.
package com.infodesire.v20.figures;

import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.TimePeriod;

import java.util.Collection;

public interface Figure {

	Result create( String clientId, FigureParam figureParam, FiguresManager figuresManager, FigureAgeDefinition maxAge );

	Collection<Result> createBulk( String clientId, FigureRange range, TimeInterval interval, Collection<Document> documents,
		Collection<TimePeriod> timePeriods, FiguresManager figuresManager, FigureAgeDefinition maxAge, boolean isFlat );

	/** The total of a document just created. */
	Result createInitialTotal( DocumentId documentId, Document document );

	FigureId getFigureId();
}
