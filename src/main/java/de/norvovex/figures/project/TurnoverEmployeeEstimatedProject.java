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
 * Turnover of the time still to do as the employees estimate it, at the jobs' price.
 */
public class TurnoverEmployeeEstimatedProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		return new Value( span.sumJobs( job -> job.doubleValue( "TimeToCompletion" ) * span.price( job, 0 ) ) );
	}
}
