package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Material budget: BudgetIntern of the budgets of the material cost types of the settings.
 */
public class BudgetMaterialTracked extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.BUDGET_MATERIAL;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The material cost types are read from the settings on each call rather than once at class
    // load, so a settings change shows on the next evaluation.
    return new Value( budget( ask, ask.projectile().getSettings().getMaterialCosts() ) );
  }

}
