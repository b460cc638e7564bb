package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.project.ItemSheet;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Item sheets: the total amount of the item sheets booked on the project in the window.
 */
public class ItemSheetTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.ITEM_SHEET;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Each sheet is wrapped in an ItemSheet to get its total rather than read from a stored field,
    // so the sum follows how getAmountTotal computes it.
    return new Value( sum( booked( ask, "ItemSheet", "Date" ), sheet -> new ItemSheet( sheet ).getAmountTotal() ) );
  }

}
