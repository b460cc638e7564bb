package de.norvovex.figures.job;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The employee's estimate of the job's remaining time (TimeToCompletion).
 */
public class RemainingTimeEmployeeEstimatedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// This is the field's present value, unaffected by ask.from or ask.to;
		// RemainingTime2EmployeeEstimatedJob instead rolls it back to the last day.
		return new Value( job.doubleValue( "TimeToCompletion" ) );
	}

}
