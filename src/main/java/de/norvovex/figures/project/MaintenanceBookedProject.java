package de.norvovex.figures.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Maintenance booked: external amounts of the lines of billed maintenance invoices whose MaintenancePosBooked lies in the window.
 */
public class MaintenanceBookedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.MAINTENANCE;
  public static final FigureSource SOURCE = ProjectileFigureSource.BOOKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // The invoices are fetched with a BasicParam.total param built from the document and the flat
    // flag, in place of the ask's own param. The window is then applied per line, and lines
    // without MaintenancePosBooked are skipped before inDays is called.
    return new Value( lineSum( billed( ask.with( BasicParam.total( ask.document, ask.param.isFlat() ) ), Query.exp( "BillingPeriod", "=", new Value( "Maintenance" ) ) ),
        "InvoiceLines", "AmountExternal", line -> line.dateTimeValue( "MaintenancePosBooked" ) != null && inDays( ask, line.dateTimeValue( "MaintenancePosBooked" ) ) ) );
  }

}
