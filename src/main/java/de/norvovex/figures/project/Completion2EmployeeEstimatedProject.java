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
 * Completion in percent by cost: ActualCost of the jobs against it plus the cost of their rest (ActualCostRest).
 */
public class Completion2EmployeeEstimatedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.COMPLETION2;
  public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The jobs are fetched once, so numerator and denominator come from the same set.
    CollectionDocument jobs = jobs( ask );
    // The denominator adds ActualCostRest to ActualCost per job. Example: ActualCost 600 and
    // ActualCostRest 400 put 600 against 1000, a ratio of 0.6.
    return new Value( percent( sum( jobs, job -> job.doubleValue( "ActualCost" ) ),
        sum( jobs, job -> job.doubleValue( "ActualCost" ) + job.doubleValue( "ActualCostRest" ) ) ) );
  }

}
