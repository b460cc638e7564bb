package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Budget value: the Budget of the project (and its subprojects unless flat), as its confirmations set it.
 */
public class BudgetValueTracked extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.BUDGET_VALUE;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The Budget field is summed as stored over the documents that projects returns, not over
    // budget documents. No per-budget mapping is applied here, unlike the BudgetIntern and
    // BudgetExtern figures.
    return new Value( sum( projects( ask ), "Budget" ) );
  }

}
