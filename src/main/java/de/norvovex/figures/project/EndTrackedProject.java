package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * End of tracking: the latest date of the time entries on the project's jobs in the window; empty without one.
 */
public class EndTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.END;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  protected Value initial() {
    return new Value( Value.DATE );
  }

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // With no time entries in reach, last is null and the figure stays an empty date instead of a
    // zero date.
    DateTime last = outerDate( timeEntries( ask ), "Date", true, null );
    return last == null ? new Value( Value.DATE ) : new Value( last );
  }

}
