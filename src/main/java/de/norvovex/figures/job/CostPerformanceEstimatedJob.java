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
 * The cost performance of the job: the earned value (estimated completion of the planned cost) per
 * cost tracked up to the last day.
 */
public class CostPerformanceEstimatedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST_PERFORMANCE;
	public static final FigureSource SOURCE = ProjectileFigureSource.ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		// Completion comes in percent, hence the division by 100. The planned salary is the whole
		// one, unbounded: 60 percent of 1000 earns 600.
		double earned = ask.number( CompletionEmployeeEstimatedJob.ID, job ) / 100 * plannedSalary( ask.projectile(),
			job, null, null );
		// Actual cost runs from the beginning up to ask.to, matching the completion's cut-off.
		double actual = salary( ask.projectile(), job, null, ask.to );
		// With no tracked cost the result is 0, not a division by zero. An earned 600 over an
		// actual 800 gives 0.75.
		return new Value( actual == 0 ? 0 : earned / actual );
	}

}
