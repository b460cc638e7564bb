package de.norvovex.figures.project;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.TimePerformanceEstimatedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Time performance of the project: its jobs' schedule performance, weighted by their estimated time.
 */
public class TimePerformanceEstimatedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TIME_PERFORMANCE;
  public static final FigureSource SOURCE = ProjectileFigureSource.ESTIMATED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    CollectionDocument jobs = jobs( ask );
    // The total weight. Jobs with EstimatedTime 0 add nothing to it or to the weighted sum.
    double estimated = sum( jobs, job -> job.doubleValue( "EstimatedTime" ) );
    // The zero guard gives 0 instead of dividing by zero when no job has an estimate. Example: 10
    // h at 0.8 and 30 h at 1.2 give (8 + 36) / 40 = 1.1.
    return new Value( estimated == 0 ? 0 : sum( jobs, job -> job.doubleValue( "EstimatedTime" )
        * ask.number( TimePerformanceEstimatedJob.ID, job ) ) / estimated );
  }

}
