package de.norvovex.figures.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Project;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Completion in percent the manager reported: the State of the project's own latest State document up to the window's end.
 */
public class CompletionManagerEstimatedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.COMPLETION;
  public static final FigureSource SOURCE = ProjectileFigureSource.MANAGER_ESTIMATED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    Document latest = null;
    for ( Document state : booked( untilEnd( ask ), "State", "ReportDate" ) ) {
      DateTime reported = state.dateTimeValue( "ReportDate" );
      // A State counts only if it has a ReportDate and its Project link equals this project's own
      // link. States linked to any other project, subprojects included, are ignored.
      if ( reported != null && ask.document.createDocumentLink().equals( state.documentLinkValue( "Project" ) )
          && ( latest == null || reported.after( latest.dateTimeValue( "ReportDate" ) ) ) ) {
        latest = state;
      }
    }
    // With no matching State the figure is 0.
    return new Value( latest == null ? 0 : latest.doubleValue( "State" ) );
  }

}
