package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Tracked job turnover of the employee: the time it tracked on each job in the window times the
 * job's external price.
 */
public class JobTurnoverTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.JOB_TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// The multiplication is done per job because ExternalPrice differs between jobs. For
		// example, 3 hours at 100 plus 2 hours at 80 gives 460, not 5 hours at one price.
		return new Value( sum( jobs( ask ), job -> sum( timeBits( job, ask.from, ask.to ), "Time" )
				* job.doubleValue( "ExternalPrice" ) ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
