package de.norvovex.figures.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Order value billed: the net Amount of the project's billed confirmations.
 */
public class OrderValueBilledProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.ORDER_VALUE;
  public static final FigureSource SOURCE = ProjectileFigureSource.BILLED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // This does not use confirmed( ask ). It books by ConfirmationDate with its own filter that
    // keeps only the BILLED status, matched by ConfirmationStatus.BILLED.toString(), so the stored
    // text must equal that string.
    return new Value( sum( booked( ask, "ConfirmationHeader", "ConfirmationDate",
        Query.exp( "ConfirmationStatus", "=", new Value( ConfirmationStatus.BILLED.toString() ) ) ), "Amount" ) );
  }

}
