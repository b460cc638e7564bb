package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Working days of the project's planned span: from its jobs' earliest planning begin to their latest planning end.
 */
public class WorkingDaysPlannedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.WORKING_DAYS;
  /**
   * PLANNED is all that sets this figure apart from WorkingDaysTrackedProject, which has the same
   * type and scope.
   */
  public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    return new Value( workingDays( ask, false ) );
  }

}
