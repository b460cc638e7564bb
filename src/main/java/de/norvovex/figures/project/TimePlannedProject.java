package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The project's planned time: its jobs' figures of the same type and source, summed.
 */
public class TimePlannedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TIME;
  public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
  /**
   * RemainingTimePlanned2Project reads the figure with this ID, so changing TYPE or SOURCE changes
   * that figure as well.
   */
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    return new Value( jobFigures( ask, TYPE, SOURCE ) );
  }

}
