package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Accrued turnover of the employee's jobs summed.
 */
public class JobTurnoverAccruedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.JOB_TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.ACCRUED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Adds each job's own JOB_TURNOVER/ACCRUED figure rather than recomputing it, so any
		// change to how a job accrues turnover carries over to this employee total.
		return sumJobs( ask, ProjectileFigureType.JOB_TURNOVER, ProjectileFigureSource.ACCRUED );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
