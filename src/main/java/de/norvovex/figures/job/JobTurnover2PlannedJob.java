package de.norvovex.figures.job;

import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The job's planned time at its external price in the project's currency.
 */
public class JobTurnover2PlannedJob extends TurnoverPlannedJob {

	public static final FigureType TYPE = ProjectileFigureType.JOB_TURNOVER2;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	/**
	 * This override sets the currency index used as in externalPrice. Everything else is
	 * inherited.
	 */
	@Override
	protected int currency() {
		return 1; // in the project's currency
	}

}
