package de.norvovex.figures.project;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Cost performance index: the earned value of the jobs (EstimatedCost times their completion as estimated) per ActualCost.
 */
public class CostPerformanceEstimatedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.COST_PERFORMANCE;
  public static final FigureSource SOURCE = ProjectileFigureSource.ESTIMATED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // A job with no ActualTime and no TimeToCompletion has no completion share, so it earns 0
    // instead of dividing by zero.
    CollectionDocument jobs = jobs( ask );
    double actual = sum( jobs, job -> job.doubleValue( "ActualCost" ) );
    double earned = sum( jobs, job -> {
      double all = job.doubleValue( "ActualTime" ) + job.doubleValue( "TimeToCompletion" );
      // Example: EstimatedCost 1000, ActualTime 30 and TimeToCompletion 10 earn 1000 * 30 / 40 =
      // 750.
      return all == 0 ? 0 : job.doubleValue( "EstimatedCost" ) * job.doubleValue( "ActualTime" ) / all;
    } );
    // Without any ActualCost the index is 0, not infinite or NaN.
    return new Value( actual == 0 ? 0 : earned / actual );
  }

}
