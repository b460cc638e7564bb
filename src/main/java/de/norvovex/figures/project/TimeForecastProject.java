package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Forecast time of the project: tracked time and the time still to do as the employees estimate it.
 */
public class TimeForecastProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TIME;
  public static final FigureSource SOURCE = ProjectileFigureSource.FORECAST;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Tracked time plus the EMPLOYEE_ESTIMATED remaining time, both read on the same document: 12
    // h tracked and 8 h remaining give 20 h.
    return new Value( ask.number( TimeTrackedProject.ID, ask.document )
            + ask.number( RemainingTimeEmployeeEstimatedProject.ID, ask.document ) );
  }

}
