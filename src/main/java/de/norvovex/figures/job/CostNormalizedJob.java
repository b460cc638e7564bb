package de.norvovex.figures.job;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The hours tracked on the job at the internal hourly price of its occupation instead of the
 * employee's salary.
 */
public class CostNormalizedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.NORMALIZED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// A job without an occupation costs 0 here.
		Document occupation = linked( job, "Occupation" );
		// The employee's own salary plays no part: 12 h tracked in the window at an internal
		// hourly price of 50 give 600.
		return new Value( occupation == null ? 0 : trackedTime( job, ask.from, ask.to )
			* occupation.doubleValue( "HourlyPriceInternal" ) );
	}

}
