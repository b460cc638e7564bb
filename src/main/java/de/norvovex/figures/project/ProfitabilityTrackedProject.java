package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Profitability of the project: its tracked turnover in percent of its tracked cost.
 */
public class ProfitabilityTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.PROFITABILITY;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Turnover over cost, the reverse of a margin: turnover 10000 against cost 8000 is a ratio of
    // 1.25. A zero cost is left to percent() to handle.
    return new Value( percent( ask.number( TurnoverTrackedProject.ID, ask.document ),
            ask.number( CostTrackedProject.ID, ask.document ) ) );
  }

}
