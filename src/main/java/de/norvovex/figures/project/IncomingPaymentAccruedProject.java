package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Payments due at the window's end: InvoiceTotal of the invoices billed up to then less the payments received up to then.
 */
public class IncomingPaymentAccruedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.INCOMING_PAYMENT;
  public static final FigureSource SOURCE = ProjectileFigureSource.ACCRUED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Both sums use the same widened ask, so invoices and payments share one cut-off at the
    // window's end.
    Ask until = untilEnd( ask );
    // Example: 10000 billed and 6000 received up to then gives 4000. Payments above the billed
    // total give a negative value.
    return new Value( sum( billed( until ), "InvoiceTotal" ) - sum( payments( until ), "Receipt" ) );
  }

}
