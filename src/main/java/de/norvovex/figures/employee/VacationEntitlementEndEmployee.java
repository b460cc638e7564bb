package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Vacation days the employee has left when the window ends.
 */
public class VacationEntitlementEndEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.VACATION;
	public static final FigureSource SOURCE = ProjectileFigureSource.ENTITLEMENT_END;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// true asks vacationLeft for the days left when the window ends.
		// VacationEntitlementBeginEmployee passes false, and the two differ only in this flag and
		// SOURCE.
		return new Value( vacationLeft( ask, true ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
