package de.norvovex.figures.project;

import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.Figure;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.TimePeriod;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of the figures of a project. Unless a figure computes in bulk itself, the bulk run asks
 * create for each project: once for a total, else once per time period.
 */
public abstract class AbstractProjectFigure implements Figure {

  @Override
  public Collection<Result> createBulk( String clientId, FigureRange range, TimeInterval interval,
      Collection<Document> documents, Collection<TimePeriod> timePeriods, FiguresManager figuresManager,
      FigureAgeDefinition maxAge, boolean isFlat ) {
    Collection<Result> results = new ArrayList<Result>();
    for ( Document document : documents ) {
      if ( range == FigureRange.TOTAL ) {
        results.add( create( clientId, BasicParam.total( document, isFlat ), figuresManager, maxAge ) );
        continue;
      }
      for ( TimePeriod period : timePeriods ) {
        results.add( create( clientId, new BasicParam( document, range, interval, period.getStart().getTime(),
            period.getEnd().getTime(), isFlat ), figuresManager, maxAge ) );
      }
    }
    return results;
  }

}
