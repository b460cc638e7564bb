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
 * Turnover of the project's suppliers: the internal amount of the project's order lines.
 */
public class SupplierTurnoverProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.SUPPLIER_TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		return new Value( Span.sum( span.query( "OrderLine", "Order", "OrderHeader", "OrderHeader.OrderDate" ), "AmountInternal" ) );
	}
}
