package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Receipts booked on the project: their net amount.
 */
public class ReceiptTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.RECEIPT;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // This sums Receipt documents dated by Date in the window. PaymentTrackedProject instead sums
    // the Receipt field of payments( ask ).
    return new Value( sum( booked( ask, "Receipt", "Date" ), "Amount" ) );
  }

}
