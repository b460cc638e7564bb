package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Target turnover in the project's currency, of the planned time for jobs without a target.
 */
public class Turnover2Target2Project extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER2;
  public static final FigureSource SOURCE = ProjectileFigureSource.TARGET2;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Unlike Turnover2TargetProject, the time comes from targetTime rather than the TimeTargetJob
    // figure. Price argument 1 is shared with the other figures in the project's currency.
    return new Value( sum( jobs( ask ), job -> targetTime( job, ask ) * price( ask, job, 1 ) ) );
  }

}
