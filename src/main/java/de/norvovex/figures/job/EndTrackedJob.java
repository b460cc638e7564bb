package de.norvovex.figures.job;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The last day time was tracked on the job.
 */
public class EndTrackedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.END;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value initial() {
		// Starts empty, like trackedDay's result for a job with no tracked time.
		return new Value();
	}

	@Override
	protected Value value( Ask ask ) {
		// The window is ignored: the day comes from the job's whole tracked history.
		return trackedDay( ask.document, first() );
	}

	/** Whether the first tracked day is asked for instead of the last. */
	protected boolean first() {
		return false;
	}

}
