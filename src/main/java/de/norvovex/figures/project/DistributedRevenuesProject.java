package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Revenues distributed over the months: RevenuePLAN of the project's invoice forecasts estimated in the window.
 */
public class DistributedRevenuesProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.REVENUE;
  public static final FigureSource SOURCE = ProjectileFigureSource.DISTRIBUTED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Forecasts are picked by EstimationDate, not by any invoice date. Moving that date moves the
    // forecast's RevenuePLAN into another window.
    return new Value( sum( booked( ask, "InvoiceForecast", "EstimationDate" ), "RevenuePLAN" ) );
  }

}
