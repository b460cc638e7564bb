package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Travel cost on the project's billed invoices: the amount of their lines for a travel.
 */
public class TravelCostBilledInvoiceProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TRAVEL_COST_INVOICE;
  public static final FigureSource SOURCE = ProjectileFigureSource.BILLED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // A line counts only when its Travel value is not null, so invoice lines without a travel add
    // nothing. Their AmountExternal is what gets summed.
    return new Value( lineSum( billed( ask ), "InvoiceLines", "AmountExternal", line -> !line.getValue( "Travel" ).isNull() ) );
  }

}
