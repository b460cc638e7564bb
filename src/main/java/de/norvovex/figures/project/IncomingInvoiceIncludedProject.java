package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Incoming invoices included: AmountExternal of the foreign invoice lines of status Included.
 */
public class IncomingInvoiceIncludedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.INCOMING_INVOICE;
  public static final FigureSource SOURCE = ProjectileFigureSource.INCLUDED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // "=" selects lines of status Included. IncomingInvoiceOthersProject passes "!=" with the same
    // AmountExternal field, so the two split the lines by status.
    return new Value( incomingInvoices( ask, "=", "AmountExternal" ) );
  }

}
