package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Start of the project's bookings: the first day of its time, receipts, direct costs, item sheets or incoming invoice lines.
 */
public class StartTracked2Project extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.START;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED2;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Time entries seed the search. A null here means none of them gave a date.
    DateTime first = outerDate( timeEntries( ask ), "Date", false, null );
    for ( String type : new String[] { "Receipt", "DirectCost", "ItemSheet", "ForeignInvoiceLine" } ) {
      // Each pass gets the date found so far, so the result covers all five sources, not only the
      // last type read.
      first = outerDate( booked( ask, type, "Date" ), "Date", false, first );
    }
    // With nothing booked anywhere the figure is an empty Value, not a date or zero.
    return first == null ? new Value() : new Value( first );
  }

}
