package de.norvovex.figures.project;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Travel cost of the project, net: that of its travels in the span.
 */
public class TravelCostTrackedProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TRAVEL_COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		double cost = 0;
		for( Document travel : span.util().getActualTravels( span.deep, false, span.begin, span.end ) ) {
			cost += TravelUtils.travelCost( travel, false )[0];
		}
		return new Value( cost );
	}
}
