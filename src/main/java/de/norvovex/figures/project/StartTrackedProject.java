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
 * Start of the project's tracking: the first day time was tracked on its jobs.
 */
public class StartTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.START;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The null passed in means there is no earlier date to compare against. Only time entries
    // count here, unlike StartTracked2Project.
    DateTime first = outerDate( timeEntries( ask ), "Date", false, null );
    // A project without time entries yields an empty Value rather than a date.
    return first == null ? new Value() : new Value( first );
  }

}
