package de.norvovex.figures.project;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * HOAI total: fee (Fee2), its surcharges (FeeSurcharge) and additional costs (AdditionalCostsSum) of the project.
 */
public class HoaiTotalTrackedProject extends AbstractProjectFigure {

  public static final FigureType TYPE = ProjectileFigureType.HOAI_TOTAL;
  public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public FigureId getFigureId() {
    return ID;
  }

  @Override
  protected Value value( Ask ask ) {
    // projects(ask) is called three times, once per field. The total equals FeeTrackedProject plus
    // FeeChSurchargeTrackedProject plus AdditionalCostsSum of the same projects.
    return new Value( sum( projects( ask ), "Fee2" ) + sum( projects( ask ), "FeeSurcharge" ) + sum( projects( ask ), "AdditionalCostsSum" ) );
  }

}
