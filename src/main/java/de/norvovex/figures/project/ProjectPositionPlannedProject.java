package de.norvovex.figures.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.TimePlannedJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Planned time of the jobs of the project's positions.
 */
public class ProjectPositionPlannedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.PROJECT_POSITION;
  public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    double time = 0;
    for ( Document position : booked( ask, "ProjectPosition", null ) ) {
      Document job = position.getValue( "Job" ).isNull() ? null : linked( position, "Job" );
      time += job == null ? 0 : ask.number( TimePlannedJob.ID, job );
    }
    return new Value( time );
  }

}
