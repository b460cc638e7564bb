package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Fee: the Fee2 of the project (and its subprojects unless flat).
 */
public class FeeTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.FEE;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The field is Fee2, not Fee. HoaiTotalTrackedProject sums the same field over the same
    // projects, so a rename must happen in both.
    return new Value( sum( projects( ask ), "Fee2" ) );
  }

}
