package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Order value, net: the net Amount of the project's confirmations in the window.
 */
public class OrderValueNetTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.ORDER_VALUE_NET;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // This sums the net Amount, where OrderValueTrackedProject sums ConfirmationTotal and
    // OrderValueTracked2Project sums NegotiatedAmount, all over the same confirmed( ask )
    // documents.
    return new Value( sum( confirmed( ask ), "Amount" ) );
  }

}
