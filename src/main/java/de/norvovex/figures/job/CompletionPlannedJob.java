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
 * The share of the job's estimated time planned up to the day asked for, in percent.
 */
public class CompletionPlannedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.COMPLETION;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// Planned time runs from the job's start up to ask.day() and is set against the whole
		// estimate. 10 h planned by that day out of 40 estimated give 25.
		return new Value( percent( plannedTime( ask.projectile(), job, null, ask.day() ),
			job.doubleValue( "EstimatedTime" ) ) );
	}

}
