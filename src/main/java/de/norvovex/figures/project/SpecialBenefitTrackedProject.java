package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Special services billed on the project: the additional performance (AdditionalPerformed) of its billed invoices' lines.
 */
public class SpecialBenefitTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.SPECIAL_BENEFIT;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Only billed invoices are read. The filter line -> true keeps every one of their lines, so
    // the sum is all their AdditionalPerformed values.
    return new Value( lineSum( billed( ask ), "InvoiceLines", "AdditionalPerformed", line -> true ) );
  }

}
