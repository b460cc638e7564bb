package de.norvovex.figures.process;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.TurnoverEmployeeEstimatedJob;
import de.norvovex.figures.job.TurnoverTrackedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The forecast turnover of the process: the tracked turnover of its jobs and that of the
 * employees' estimates of the rest.
 */
public class TurnoverForecastProcess extends AbstractProcessFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.FORECAST;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Process" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		// Tracked and estimated turnover of each job go into one sum. TurnoverTrackedJob prices in
		// each job's own currency, unlike TurnoverTracked2Job.
		return new Value( jobSum( ask, TurnoverTrackedJob.ID, TurnoverEmployeeEstimatedJob.ID ) );
	}

}
