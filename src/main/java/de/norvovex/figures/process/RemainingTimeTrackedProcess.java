package de.norvovex.figures.process;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.project.Job;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The process's estimated time less the time tracked on its jobs up to the last day, at least 0.
 */
public class RemainingTimeTrackedProcess extends AbstractProcessFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Process" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		// The start is null, so all time tracked up to the window's end counts, not only the time
		// within the window.
		double tracked = sum( Job.fetchJobsForProcess( ask.document ), job -> trackedTime( job, null, ask.to ) );
		// Overbooking gives 0, not a negative rest: 40 h estimated and 46 h tracked yields 0.
		return new Value( Math.max( 0, ask.document.doubleValue( "EstimatedTime" ) - tracked ) );
	}

}
