package de.norvovex.figures.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.HashSet;
import java.util.Set;

/**
 * Days with time tracked on the project's jobs.
 */
public class WorkingDaysTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.WORKING_DAYS;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // A set, so several entries on one day count that day once.
    Set<DateTime> days = new HashSet<DateTime>();
    for ( Document entry : timeEntries( ask ) ) {
      // Keyed by dateOnly() of the entry's Date, so entries with the same date count as one day; a
      // project without entries gives 0.
      days.add( entry.dateTimeValue( "Date" ).dateOnly() );
    }
    return new Value( days.size() );
  }

}
