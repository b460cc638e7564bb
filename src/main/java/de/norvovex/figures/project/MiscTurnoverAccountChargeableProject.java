package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Misc turnover chargeable on accounts relevant for figures: external misc costs whose cost type isn't flagged NotRelevantForFigures.
 */
public class MiscTurnoverAccountChargeableProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.MISC_TURNOVER_ACCOUNT;
  public static final FigureSource SOURCE = ProjectileFigureSource.CHARGEABLE;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Element 1 of the miscCost result, the same element MiscTurnoverChargeableProject reads with
    // the same true flag; only the filter differs, counting just the documents that relevant(
    // document, "Cost" ) accepts.
    return new Value( miscCost( ask, document -> relevant( document, "Cost" ), true )[1] );
  }

}
