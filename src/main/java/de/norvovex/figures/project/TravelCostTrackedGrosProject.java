package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.project.Project;
import de.norvovex.project.Travel;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Travel cost of the project, gross: that of its travels in the window.
 */
public class TravelCostTrackedGrosProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TRAVEL_COST_GROS;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // travelCost() returns an array. This figure takes element 1, while TravelCostTrackedProject
    // takes element 0 of the same array. Each travel is wrapped in a new Travel for the call.
    return new Value( sum( travels( ask ), travel -> new Travel( travel ).travelCost()[1] ) );
  }

}
