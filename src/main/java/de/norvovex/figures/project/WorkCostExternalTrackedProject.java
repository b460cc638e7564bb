package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.CostTrackedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Work cost of the project's external jobs: the sum of their tracked cost.
 */
public class WorkCostExternalTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.WORK_COST_EXTERNAL;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Only jobs with External set count; internal ones add 0, so this figure and
    // WorkCostInternalProject split the same tracked job costs between them.
    return new Value( sum( jobs( ask ), job -> job.booleanValue( "External" ) ? ask.number( CostTrackedJob.ID, job ) : 0 ) );
  }

}
