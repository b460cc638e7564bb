package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Forecast turnover of the project: tracked turnover and that of the time the employees estimate still to do.
 */
public class TurnoverForecastProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
  public static final FigureSource SOURCE = ProjectileFigureSource.FORECAST;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // This differs from TurnoverForecast2Project only in the estimate added: the jobs'
    // EMPLOYEE_ESTIMATED figures rather than the time estimated at the last day. Tracked 8,000
    // plus estimated 1,500 gives 9,500.
    return new Value( ask.number( TurnoverTrackedProject.ID, ask.document )
            + ask.number( TurnoverEmployeeEstimatedProject.ID, ask.document ) );
  }

}
