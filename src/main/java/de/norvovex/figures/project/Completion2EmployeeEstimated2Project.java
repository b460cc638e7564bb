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
 * Completion in percent by cost: the State the jobs report, weighted by their EstimatedCost.
 */
public class Completion2EmployeeEstimated2Project extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.COMPLETION2;
  public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED2;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The jobs are fetched once, so the weight and the weighted sum come from the same set.
    CollectionDocument jobs = jobs( ask );
    // A zero total EstimatedCost yields 0 rather than a division by zero.
    double weight = sum( jobs, job -> job.doubleValue( "EstimatedCost" ) );
    // This is the mean of State weighted by EstimatedCost. Example: State 50 at cost 100 and State
    // 100 at cost 300 give (5000 + 30000) / 400 = 87.5.
    return new Value( weight == 0 ? 0 : sum( jobs, job -> job.doubleValue( "State" ) * job.doubleValue( "EstimatedCost" ) ) / weight );
  }

}
