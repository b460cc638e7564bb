package de.norvovex.figures.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.project.Project;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Offers distributed: the Amount of the project's offers spread over their project's planned span.
 */
public class OfferDistributedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.OFFER;
  public static final FigureSource SOURCE = ProjectileFigureSource.DISTRIBUTED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // Passing null instead of a date field means offers are not picked by date; the window enters
    // only through share().
    return new Value( sum( booked( ask, "OfferHeader", null ), offer -> {
      Document project = linked( offer, "Project" );
      // An offer without a linked project adds 0. For example, an Amount of 12000 with a share of
      // 0.25 adds 3000.
      return project == null ? 0 : offer.doubleValue( "Amount" ) * share( project, "ProjectBeginDatePlanning", "ProjectEndDatePlanning", ask );
    } ) );
  }

}
