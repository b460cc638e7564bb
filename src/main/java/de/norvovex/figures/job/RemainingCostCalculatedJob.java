package de.norvovex.figures.job;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The planned cost of the job less the cost tracked up to the last day, at least 0.
 */
public class RemainingCostCalculatedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.CALCULATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		// The whole planned salary, not bounded by the window, is the budget.
		double planned = plannedSalary( ask.projectile(), job, null, null );
		// Cost runs from the beginning to ask.to and the result is clipped at 0: planned 1000 with
		// 1200 spent gives 0, not -200.
		return new Value( Math.max( 0, planned - salary( ask.projectile(), job, null, ask.to ) ) );
	}

}
