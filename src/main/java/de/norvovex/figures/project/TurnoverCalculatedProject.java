package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.RemainingTimeEmployeeCalculatedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Calculated turnover of the project: tracked turnover and the jobs' estimated time not tracked yet at their price.
 */
public class TurnoverCalculatedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
  public static final FigureSource SOURCE = ProjectileFigureSource.CALCULATED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Tracked turnover is asked once at project level, not per job, and the jobs' remaining time
    // is priced on top. Price argument 0 is the one the other TURNOVER figures pass, while
    // TURNOVER2 figures pass 1.
    return new Value( ask.number( TurnoverTrackedProject.ID, ask.document )
            + sum( jobs( ask ), job -> ask.number( RemainingTimeEmployeeCalculatedJob.ID, job ) * price( ask, job, 0 ) ) );
  }

}
