package de.norvovex.figures.job;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The employee's estimate of the job's remaining time as it stood at the last day: the present
 * estimate and the time tracked since.
 */
public class RemainingTime2EmployeeEstimatedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME2;
	public static final FigureSource SOURCE = ProjectileFigureSource.EMPLOYEE_ESTIMATED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// Time tracked after ask.to is added back to recover the estimate as it stood then. It
		// starts one millisecond after ask.to, and an open end adds nothing. 10 h remaining now
		// and 6 h tracked since give 16.
		double since = ask.to == null ? 0 : trackedTime( job, new DateTime( ask.to.getTime().getTime() + 1 ), null );
		return new Value( job.doubleValue( "TimeToCompletion" ) + since );
	}

}
