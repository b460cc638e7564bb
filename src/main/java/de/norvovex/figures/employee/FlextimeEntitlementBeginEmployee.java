package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Flextime account of the employee when the window begins: its "Flexible Time" changes booked
 * before.
 */
public class FlextimeEntitlementBeginEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.FLEXTIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.ENTITLEMENT_BEGIN;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Passing false asks account for the "Flexible Time" state when the window begins.
		// FlextimeEntitlementEndEmployee passes true, and the two differ only in this flag and in
		// SOURCE.
		return new Value( account( ask, "Flexible Time", false ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
