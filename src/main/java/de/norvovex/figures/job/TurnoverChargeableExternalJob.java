package de.norvovex.figures.job;

import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The assessable hours of the job's time bits not billed yet at its external price in the
 * project's currency.
 */
public class TurnoverChargeableExternalJob extends TurnoverChargeableJob {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER_EXTERNAL;
	public static final FigureSource SOURCE = ProjectileFigureSource.CHARGEABLE;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected int currency() {
		return 1; // in the project's currency
	}

}
