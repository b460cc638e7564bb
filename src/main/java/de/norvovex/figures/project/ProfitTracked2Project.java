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
 * Profit of the project from assessable time: tracked turnover of the assessable time less tracked cost.
 */
public class ProfitTracked2Project extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.PROFIT;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED2;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		return new Value( span.figure( TurnoverTracked2Project.ID ) - span.figure( CostAccountTrackedProject.ID ) );
	}
}
