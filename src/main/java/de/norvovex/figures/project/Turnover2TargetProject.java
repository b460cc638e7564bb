package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.TimeTargetJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Target turnover of the project in the project's currency: its jobs' target time at their price.
 */
public class Turnover2TargetProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER2;
  public static final FigureSource SOURCE = ProjectileFigureSource.TARGET;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The result is job target time times price, summed over jobs, so a job with a target time of
    // zero adds nothing. Argument 1 of price matches the other TURNOVER2 figures.
    return new Value( sum( jobs( ask ), job -> ask.number( TimeTargetJob.ID, job ) * price( ask, job, 1 ) ) );
  }

}
