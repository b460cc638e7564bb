package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * External budget: BudgetExtern of the project's budgets, by their share of the window.
 */
public class BudgetExternalTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.BUDGET_EXTERNAL;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Every budget passes its BudgetExtern, whether or not it names an Item. The chargeable figure
    // of the same TYPE maps budgets without an Item to 0 instead.
    return new Value( budget( ask, budget -> budget.doubleValue( "BudgetExtern" ) ) );
  }

}
