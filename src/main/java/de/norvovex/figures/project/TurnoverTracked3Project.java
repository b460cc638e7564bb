package de.norvovex.figures.project;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Tracked turnover of assessable time with the billable amounts of receipts, item sheets and incoming invoice lines.
 */
public class TurnoverTracked3Project extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED3;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		return new Value( span.figure( TurnoverTracked2Project.ID ) + Span.sum( span.booked( "Receipt", "Date" ), "AmountTotal" )
				+ span.util().getActualItemCost( span.begin, span.end, span.deep )[1]
				+ Span.sum( span.util().getActualForeignInvoiceLines( span.deep, false, span.begin, span.end ), "AmountExternal" ) );
	}
}
