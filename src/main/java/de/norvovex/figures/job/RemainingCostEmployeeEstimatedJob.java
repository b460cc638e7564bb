package de.norvovex.figures.job;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The employee's estimate of the job's remaining time at the employee's hourly salary.
 */
public class RemainingCostEmployeeEstimatedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		// The hourly salary is taken at ask.day(), while TimeToCompletion is the job's present
		// value whatever the day.
		double salary = JobPricing.getHourlySalary( ask.application, job, ask.day(), ask.cache(),
			false ).doubleValue();
		// For example, 8 h remaining at 40 per hour give 320.
		return new Value( job.doubleValue( "TimeToCompletion" ) * salary );
	}

}
