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
 * Time performance: planned time earned by the estimated completion of each job per hour tracked.
 */
public class TimePerformanceEstimatedProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME_PERFORMANCE;
	public static final FigureSource SOURCE = ProjectileFigureSource.ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		double tracked = span.sumJobs( job -> span.bits( job, "Time" ) );
		double earned = span.sumJobs( job -> {
			double done = span.bits( job, "Time" );
			return done == 0 ? 0 : span.planned( job ) * done / ( done + job.doubleValue( "TimeToCompletion" ) );
		} );
		return new Value( tracked == 0 ? 0 : earned / tracked );
	}
}
