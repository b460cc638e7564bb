package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Order confirmations: the number of the project's confirmations in the window, neither cancelled nor rejected.
 */
public class OrderConfirmationTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.ORDER_CONFIRMATION;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // This counts the same confirmed( ask ) documents that OrderValueNetTrackedProject and the
    // other confirmation figures sum, so an empty window gives 0.
    return new Value( confirmed( ask ).getDocumentCount() );
  }

}
