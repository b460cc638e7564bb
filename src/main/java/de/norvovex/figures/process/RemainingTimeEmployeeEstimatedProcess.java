package de.norvovex.figures.process;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.RemainingTimeEmployeeEstimatedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The employees' estimates of the remaining time of the process's jobs.
 */
public class RemainingTimeEmployeeEstimatedProcess extends AbstractProcessFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Process" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		// Built only from the job figures. RemainingTimeTrackedProcess instead starts from the
		// process's own EstimatedTime and floors the result at 0.
		return new Value( jobSum( ask, RemainingTimeEmployeeEstimatedJob.ID ) );
	}

}
