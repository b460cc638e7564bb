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
 * Cost of the time still to do as planned: each job's planned time not tracked yet at its hourly cost.
 */
public class RemainingCostCalculatedProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.CALCULATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		return new Value( span.sumJobs( job -> span.remaining( job ) * span.salary( job ) ) );
	}
}
