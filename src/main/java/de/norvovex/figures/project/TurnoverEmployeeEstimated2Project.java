package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.RemainingTime2EmployeeEstimatedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Turnover of the remaining time as the employees estimated it at the last day, at the jobs' price.
 */
public class TurnoverEmployeeEstimated2Project extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
  public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED2;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The remaining time priced here comes from RemainingTime2EmployeeEstimatedJob. Price argument
    // 0 matches the other TURNOVER figures, so TurnoverForecast2Project can add the result to
    // TurnoverTrackedProject directly.
    return new Value( sum( jobs( ask ), job -> ask.number( RemainingTime2EmployeeEstimatedJob.ID, job ) * price( ask, job, 0 ) ) );
  }

}
