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
 * The share of the job's estimated time tracked up to the last day, in percent.
 */
public class CompletionCalculatedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.COMPLETION;
	public static final FigureSource SOURCE = ProjectileFigureSource.CALCULATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// Time is tracked from the very beginning, not from ask.from, so the share only grows.
		// With 40 h estimated and 30 h tracked, the value is 75.
		return new Value( percent( trackedTime( job, null, ask.to ), job.doubleValue( "EstimatedTime" ) ) );
	}

}
