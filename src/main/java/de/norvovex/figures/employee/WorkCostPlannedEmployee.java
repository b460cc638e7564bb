package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Planned cost of the employee's work: its jobs' planned cost summed.
 */
public class WorkCostPlannedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.WORK_COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Sums the jobs' COST figures, although this figure is filed under WORK_COST, so the ID's
		// type and the summed job type differ.
		return sumJobs( ask, ProjectileFigureType.COST, ProjectileFigureSource.PLANNED );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
