package de.norvovex.figures.employee;

import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Date of the employee's first time tracking in the window.
 */
public class StartTrackedEmployee extends EndTrackedEmployee {

	public static final FigureType TYPE = ProjectileFigureType.START;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected boolean last() {
		return false;
	}
}
