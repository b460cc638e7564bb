package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Incoming invoices included, net: AmountInternal of the foreign invoice lines of status Included.
 */
public class IncomingInvoiceNetIncludedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.INCOMING_INVOICE_NET;
  public static final FigureSource SOURCE = ProjectileFigureSource.INCLUDED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // "=" selects lines of status Included. IncomingInvoiceNetOthersProject passes "!=" with the
    // same AmountInternal field, so the two net figures split the lines by status.
    return new Value( incomingInvoices( ask, "=", "AmountInternal" ) );
  }

}
