package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.AbstractFigure;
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
  protected Value value( String clientId, FigureParam param, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
    return new Value( AbstractFigure.percent( figure( clientId, param, figuresManager, maxAge, TurnoverTrackedProject.ID, param.getDocument() ),
            figure( clientId, param, figuresManager, maxAge, CostTrackedProject.ID, param.getDocument() ) ) );
  }

}
