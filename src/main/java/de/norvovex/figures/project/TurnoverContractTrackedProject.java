package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Contracted turnover of the project: the net amount of its contracts, by the share of their term within the window.
 */
public class TurnoverContractTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.TURNOVER_CONTRACT;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Each contract's net amount is weighted by the part of its DateBegin to DateEnd term that
    // falls in the window. A 12,000 contract over a year with three months in the window gives
    // about 3,000.
    return new Value( sum( booked( ask, "Contract", null ), contract -> contract.doubleValue( "NetContractAmount" )
        * share( contract, "DateBegin", "DateEnd", ask ) ) );
  }

}
