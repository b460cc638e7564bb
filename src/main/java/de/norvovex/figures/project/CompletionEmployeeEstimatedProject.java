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
 * Completion in percent: ActualTime of the jobs against it plus the TimeToCompletion their employees estimate.
 */
public class CompletionEmployeeEstimatedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.COMPLETION;
  public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    CollectionDocument jobs = jobs( ask );
    // The denominator is ActualTime plus TimeToCompletion, so the ratio stays at or below one
    // while TimeToCompletion is not negative. Example: 30 actual and 10 remaining give 30 against
    // 40, that is 0.75.
    return new Value( percent( sum( jobs, job -> job.doubleValue( "ActualTime" ) ),
        sum( jobs, job -> job.doubleValue( "ActualTime" ) + job.doubleValue( "TimeToCompletion" ) ) ) );
  }

}
