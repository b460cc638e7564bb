package de.norvovex.figures.solution;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.figures.job.TurnoverTrackedJob;
import de.norvovex.project.Project;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The tracked turnover of the jobs of the solution's project (unless flat, with its subprojects).
 */
public class TurnoverTrackedSolution extends AbstractFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Solution" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		// A solution without a linked project sums over an empty collection of jobs.
		Document project = linked( ask.document, "Project" );
		// The flat parameter turns subprojects off: getJobs gets its negation as first argument.
		return new Value( sumFigures( ask, project == null ? new CollectionDocument( ask.application )
			: new Project( project ).getJobs( !ask.param.isFlat(), false ), TurnoverTrackedJob.ID ) );
	}

}
