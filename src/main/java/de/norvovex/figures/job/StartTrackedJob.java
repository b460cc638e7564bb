package de.norvovex.figures.job;

import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The first day time was tracked on the job.
 */
public class StartTrackedJob extends EndTrackedJob {

	public static final FigureType TYPE = ProjectileFigureType.START;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	/**
	 * Reuses EndTrackedJob's computation. Returning true from first() makes it pick the first
	 * tracked day instead of the last.
	 */
	@Override
	protected boolean first() {
		return true;
	}

}
