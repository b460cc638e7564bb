package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.TimePlannedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Planned turnover of the project in the project's currency: its jobs' planned time at their price.
 */
public class Turnover2PlannedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER2;
  public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Each job's planned time comes from the TimePlannedJob figure through ask, priced with
    // argument 1 as in the other TURNOVER2 figures. Turnover2Planned2Project uses plannedTime
    // instead.
    return new Value( sum( jobs( ask ), job -> ask.number( TimePlannedJob.ID, job ) * price( ask, job, 1 ) ) );
  }

}
