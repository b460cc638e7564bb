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
 * The employees working on the job: 1 when its employee tracked time within the days, else 0.
 */
public class NumberEmployeesWorkingJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.NUMBER_EMPLOYEES;
	public static final FigureSource SOURCE = ProjectileFigureSource.WORKING;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// A job without an employee counts 0 even when time was tracked on it. Each job gives at
		// most 1, so an employee counts once per job worked on.
		return new Value( !job.getValue( "Employee" ).isNull() && trackedTime( job, ask.from, ask.to ) > 0 ? 1 : 0 );
	}

}
