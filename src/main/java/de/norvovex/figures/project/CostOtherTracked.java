package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Other cost tracked: misc costs of cost types the settings list neither as travel, material nor third-party costs.
 */
public class CostOtherTracked extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.COST_OTHER;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The settings are read once per call and shared by every test of the predicate.
    ProjectileDefault settings = ask.projectile().getSettings();
    // A misc cost counts only if its Cost appears in none of the travel, material and third-party
    // lists. Only element 0 of the result is used.
    return new Value( miscCost( ask, document -> !costIn( document.getValue( "Cost" ), settings.getTravelCosts() )
        && !costIn( document.getValue( "Cost" ), settings.getMaterialCosts() )
        && !costIn( document.getValue( "Cost" ), settings.getThirdPartyCosts() ), false )[0] );
  }

}
