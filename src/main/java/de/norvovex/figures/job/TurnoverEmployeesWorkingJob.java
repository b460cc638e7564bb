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
 * The hours tracked on the job at its employee's own external price.
 */
public class TurnoverEmployeesWorkingJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER_EMPLOYEES;
	public static final FigureSource SOURCE = ProjectileFigureSource.WORKING;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		Document employee = linked( job, "Employee" );
		// Takes the linked employee's ExternalPrice field rather than externalPrice() as the other
		// turnover figures do. A job without an employee gives 0 even when it has tracked hours.
		return new Value( employee == null ? 0 : trackedTime( job, ask.from, ask.to )
			* employee.doubleValue( "ExternalPrice" ) );
	}

}
