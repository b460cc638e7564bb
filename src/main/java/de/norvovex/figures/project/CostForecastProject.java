package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Cost forecast: ActualCost of the jobs plus the cost of their rest (ActualCostRest), and the misc costs tracked.
 */
public class CostForecastProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.COST;
  public static final FigureSource SOURCE = ProjectileFigureSource.FORECAST;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // ActualCost and ActualCostRest are added per job, then element 0 of miscCost over all
    // documents. Example: 700 + 300 from jobs and 200 misc give 1200.
    return new Value( sum( jobs( ask ), job -> job.doubleValue( "ActualCost" ) + job.doubleValue( "ActualCostRest" ) ) + miscCost( ask, document -> true, true )[0] );
  }

}
