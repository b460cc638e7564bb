package de.norvovex.figures.process;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.RemainingTimeEmployeeEstimatedJob;
import de.norvovex.figures.job.TimeTrackedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The forecast time of the process: the time tracked on its jobs and the employees' estimates of
 * the rest.
 */
public class TimeForecastProcess extends AbstractProcessFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.FORECAST;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Process" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		// Both figures of every job go into one sum: 12 h tracked plus 8 h remaining on one job
		// and 5 plus 0 on another give 25.
		return new Value( jobSum( ask, TimeTrackedJob.ID, RemainingTimeEmployeeEstimatedJob.ID ) );
	}

}
