package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Foreign invoice cost: AmountInternal of the foreign invoice lines booked on the project and dated in the window.
 */
public class ForeignInvoiceCostTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.FOREIGN_INVOICE_COST;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Lines are picked by their own Date, and AmountInternal is summed. The incoming invoice
    // figures split these lines by status Included instead.
    return new Value( sum( booked( ask, "ForeignInvoiceLine", "Date" ), "AmountInternal" ) );
  }

}
