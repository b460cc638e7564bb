package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.TurnoverChargeableJob;
import de.norvovex.figures.job.TurnoverPlannedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Chargeable turnover of the project, of each job no more than its planned turnover.
 */
public class TurnoverChargeableCappedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
  public static final FigureSource SOURCE = ProjectileFigureSource.CHARGEABLE_CAPPED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The cap applies per job before summing. Take one job with chargeable 120 and planned 100,
    // and another with chargeable 50 and planned 80: the result is 100 + 50 = 150, not min(170,
    // 180).
    return new Value( sum( jobs( ask ), job -> Math.min( ask.number( TurnoverChargeableJob.ID, job ),
            ask.number( TurnoverPlannedJob.ID, job ) ) ) );
  }

}
