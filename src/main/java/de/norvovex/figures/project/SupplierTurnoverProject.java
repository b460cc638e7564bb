package de.norvovex.figures.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.OrderStatus;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Turnover of the project's suppliers: the internal amount of its lines of purchase orders not cancelled.
 */
public class SupplierTurnoverProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.SUPPLIER_TURNOVER;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Order lines are joined to their header for its OrderDate and status. A line counts when its
    // project is among those asked for and its header status is anything but CANCELLED, compared
    // as the enum's string.
    return new Value( sum( documents( ask, "OrderLine", "OrderHeader.OrderDate", Query.exp( "OrderLine.Order", "->", "OrderHeader" ),
        ofProjects( "OrderLine.Project", ask ),
        Query.exp( "OrderHeader.OrderStatus", "!=", new Value( OrderStatus.CANCELLED.toString() ) ) ), "AmountInternal" ) );
  }

}
