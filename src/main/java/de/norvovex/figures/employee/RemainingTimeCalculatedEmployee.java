package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Hours left on the employee's jobs at the end of the window: per job the estimated time less the
 * time tracked until then, never below 0.
 */
public class RemainingTimeCalculatedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.CALCULATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// The null start takes all time tracked until ask.to. Clamping per job keeps an overrun on
		// one job from reducing another's rest: estimates 10 and 4 with 12 and 1 tracked give 0 +
		// 3 = 3.
		return new Value( sum( jobs( ask ), job -> Math.max( 0, job.doubleValue( "EstimatedTime" ) - trackedTime( job, null, ask.to ) ) ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
