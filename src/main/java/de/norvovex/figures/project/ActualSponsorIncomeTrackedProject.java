package de.norvovex.figures.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Sponsor income received: payments on the project's invoices to another customer than the project's own.
 */
public class ActualSponsorIncomeTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.ACTUAL_SPONSOR_INCOME;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Receipt is summed only over payments whose InvoiceHeader.Customer differs from the project's
    // own Customer, so payments on invoices to the project's customer never enter this figure.
    return new Value( sum( payments( ask, Query.exp( "InvoiceHeader.Customer", "!=", ask.document.getValue( "Customer" ) ) ), "Receipt" ) );
  }

}
