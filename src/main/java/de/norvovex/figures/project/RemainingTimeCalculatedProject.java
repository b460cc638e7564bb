package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Time still to do as calculated: each job's estimated time not tracked yet, none below 0.
 */
public class RemainingTimeCalculatedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME;
  public static final FigureSource SOURCE = ProjectileFigureSource.CALCULATED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Unlike the remaining-cost figures, the job source read here is EMPLOYEE_CALCULATED, not this
    // class's SOURCE CALCULATED. Keep the two apart when editing.
    return new Value( jobFigures( ask, TYPE, ProjectileFigureSource.EMPLOYEE_CALCULATED ) );
  }

}
