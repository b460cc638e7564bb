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
 * The schedule performance of the job: its estimated completion per planned completion.
 */
public class TimePerformanceEstimatedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME_PERFORMANCE;
	public static final FigureSource SOURCE = ProjectileFigureSource.ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// Both operands come from their own figures for the same job through ask.number.
		double planned = ask.number( CompletionPlannedJob.ID, job );
		// A planned completion of 0 yields 0 instead of dividing by zero. Example: estimated 0.6
		// over planned 0.5 gives 1.2.
		return new Value( planned == 0 ? 0 : ask.number( CompletionEmployeeEstimatedJob.ID, job ) / planned );
	}

}
