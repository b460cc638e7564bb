package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Date of the employee's last time tracking in the window.
 */
public class EndTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.END;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// A subclass returning false from last() gets the date of the first tracking instead.
		return trackingDate( ask, last() );
	}

	@Override
	protected Value initial() {
		// Starts out empty, since this figure is a date, not an amount.
		return new Value();
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	/** Whether the last time tracking is asked for, or the first. */
	protected boolean last() {
		return true;
	}

}
