package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Tracked turnover of the project with the chargeable amounts of its misc costs.
 */
public class TurnoverTracked3Project extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED3;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Tracked turnover 5,000 plus chargeable misc turnover 400 gives 5,400. Both parts are asked
    // at project level through ask.document, so each is computed by its own figure.
    return new Value( ask.number( TurnoverTrackedProject.ID, ask.document )
            + ask.number( MiscTurnoverChargeableProject.ID, ask.document ) );
  }

}
