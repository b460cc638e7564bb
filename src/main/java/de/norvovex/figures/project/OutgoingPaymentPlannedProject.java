package de.norvovex.figures.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Outgoing payments planned: AmountExternal of the lines of foreign invoices neither billed nor cancelled, by invoice date.
 */
public class OutgoingPaymentPlannedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.OUTGOING_PAYMENT;
  public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The status test is the reverse of OutgoingPaymentTrackedProject's (!= BILLED here, = BILLED
    // there), and the date field differs too: InvoiceDate here, BookingDate there. Lines are tied
    // to the project through ForeignInvoiceLine.Project.
    return new Value( sum( foreignInvoiceLines( ask, "InvoiceDate", ofProjects( "ForeignInvoiceLine.Project", ask ),
        Query.exp( "ForeignInvoice.InvoiceStatus", "!=", new Value( InvoiceStatus.BILLED.toString() ) ) ), "AmountExternal" ) );
  }

}
