package de.norvovex.figures.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.project.Project;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Order value forecast: the net Amount confirmed and that of the open offers, weighted by their project's Probability.
 */
public class OrderValueForecastProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.ORDER_VALUE;
  public static final FigureSource SOURCE = ProjectileFigureSource.FORECAST;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Confirmed Amount counts in full, without any weighting.
    double sum = sum( confirmed( ask ), "Amount" );
    for ( Document offer : openOffers( ask ) ) {
      Document project = linked( offer, "Project" );
      // Probability is read as a percent: an Amount of 20000 at Probability 40 adds 8000. An offer
      // without a linked project adds nothing, not its unweighted Amount.
      sum += project == null ? 0 : offer.doubleValue( "Amount" ) * project.doubleValue( "Probability" ) / 100;
    }
    return new Value( sum );
  }

}
