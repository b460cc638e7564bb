package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Incoming invoices not included: AmountExternal of the other foreign invoice lines.
 */
public class IncomingInvoiceOthersProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.INCOMING_INVOICE;
  public static final FigureSource SOURCE = ProjectileFigureSource.OTHERS;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // "!=" takes the lines whose status is not Included. IncomingInvoiceIncludedProject passes "="
    // with the same AmountExternal field; keep the two fields alike.
    return new Value( incomingInvoices( ask, "!=", "AmountExternal" ) );
  }

}
