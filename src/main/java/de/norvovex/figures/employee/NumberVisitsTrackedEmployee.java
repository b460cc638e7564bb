package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Number of travels of the employee begun in the window.
 */
public class NumberVisitsTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.NUMBER_VISITS;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Counts Travel documents by their TimeBegin, so a trip counts once however long it lasts.
		// A trip begun before the window is not counted.
		return new Value( documents( ask, "Travel", "TimeBegin", is( "Employee", ask.document ) ).getDocumentCount() );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
