package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Days in the window the employee is planned to work, absences left out.
 */
public class WorkingDaysPlannedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.WORKING_DAYS;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		int days = 0;
		for( double day : plannedHours( ask ) ) {
			// A day counts once, however many hours are planned on it: 8, 0 and 4 hours give 2
			// days. Days with zero or negative hours count nothing.
			days += day > 0 ? 1 : 0;
		}
		return new Value( days );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
