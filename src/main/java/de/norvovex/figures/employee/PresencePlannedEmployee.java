package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Hours the employee is planned to work in the window, by contract or calendar, absences left out.
 */
public class PresencePlannedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.PRESENCE;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Adds up the per-day hours from plannedHours, so an empty window gives 0. Absences are
		// left out per the class comment and add nothing.
		double hours = 0;
		for( double day : plannedHours( ask ) ) {
			hours += day;
		}
		return new Value( hours );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
