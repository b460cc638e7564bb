package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.RemainingTimeEmployeeCalculatedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Calculated turnover of the project: tracked turnover and the jobs' estimated time not tracked yet at their price.
 */
public class TurnoverCalculatedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
  public static final FigureSource SOURCE = ProjectileFigureSource.CALCULATED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( String clientId, FigureParam param, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
    return new Value( figure( clientId, param, figuresManager, maxAge, TurnoverTrackedProject.ID, param.getDocument() )
            + jobSum( param, job -> figure( clientId, param, figuresManager, maxAge, RemainingTimeEmployeeCalculatedJob.ID, job ) * price( param, job, 0 ) ) );
  }

}
