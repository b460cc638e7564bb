// Stand-in for the host framework (com.infodesire), which can't be had: knows the registered figures
// by id and computes their values. Values computed in bulk are kept and answered until the next
// bulk run; other values are computed when asked.
package com.infodesire.v20.figures;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.TimePeriod;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FiguresManager {

	private final Map<FigureId, Figure> figures = new ConcurrentHashMap<>();
	private final Map<ResultId, Result> bulkResults = new ConcurrentHashMap<>();

	/** Computes the figures of the keys for the documents and periods and keeps their values. */
	public void createBulk( String clientId, Collection<BulkKey> keys, Collection<TimePeriod> timePeriods,
		Collection<Document> documents ) {
		bulkResults.clear();
		for( BulkKey key : keys ) {
			Figure figure = getRegistered( key.figureId );
			for( Result result : figure.createBulk( clientId, key.range, key.interval, documents, timePeriods, this, null,
				key.flat ) ) {
				bulkResults.put( result.getId(), result );
			}
		}
	}

	/** The value of the figure for the parameter, computed by the registered figure. */
	public Result getFigure( String clientId, FigureId figureId, FigureParam param, FigureAgeDefinition maxAge,
		boolean compute ) {
		Result kept = bulkResults.get( new com.infodesire.v20.figures.base.SimpleResultId( figureId, param.getId() ) );
		return kept != null ? kept : getRegistered( figureId ).create( clientId, param, this, maxAge );
	}

	/** The ids of the registered figures, to find one by its names. */
	public IdManager getIdManager() {
		return new IdManager( figures.keySet() );
	}

	private Figure getRegistered( FigureId figureId ) {
		Figure figure = figures.get( figureId );
		if( figure == null ) {
			throw new IllegalArgumentException( "No figure registered as " + figureId );
		}
		return figure;
	}

	/** Makes the figure known under its id; a later one of the same id replaces it. */
	public void register( Figure figure ) {
		figures.put( figure.getFigureId(), figure );
	}
}
