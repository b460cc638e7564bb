package de.norvovex.figures.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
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
  protected Value value( String clientId, FigureParam param, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
    Query query = Query.create( false, "OrderLine" );
    query.add( Query.exp( "OrderLine.Order", "->", "OrderHeader" ) );
    query.add( ofProjects( "OrderLine.Project", param ) );
    query.add( Query.exp( "OrderHeader.OrderStatus", "!=", new Value( OrderStatus.CANCELLED.toString() ) ) );
    for ( QueryExpression expression : dated( "OrderHeader.OrderDate", param ) ) {
      query.add( expression );
    }
    return new Value( sum( param.getDocument().getApplication().performQuery( query ), "AmountInternal" ) );
  }

}
