package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Planned time of the project less its tracked time.
 */
public class RemainingTimePlanned2Project extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME;
  public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED2;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Both figures are read on the same document. The result goes negative once tracked time
    // passes the plan: 40 h planned and 46 h tracked give -6.
    return new Value( ask.number( TimePlannedProject.ID, ask.document )
            - ask.number( TimeTrackedProject.ID, ask.document ) );
  }

}
