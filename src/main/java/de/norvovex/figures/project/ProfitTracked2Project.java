package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Profit of the project at full cost: tracked turnover less the cost tracked at full cost.
 */
public class ProfitTracked2Project extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.PROFIT;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED2;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Only the cost differs from ProfitTrackedProject: CostTracked2Project replaces
    // CostTrackedProject, and the turnover stays the same. For example, 10000 turnover less 8500
    // cost gives 1500.
    return new Value( ask.number( TurnoverTrackedProject.ID, ask.document )
            - ask.number( CostTracked2Project.ID, ask.document ) );
  }

}
