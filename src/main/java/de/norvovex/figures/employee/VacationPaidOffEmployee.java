package de.norvovex.figures.employee;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Vacation days paid off in the window: manual changes that take days off the employee's vacation
 * account.
 */
public class VacationPaidOffEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.VACATION;
	public static final FigureSource SOURCE = ProjectileFigureSource.PAID_OFF;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Only manual Vacation changes with a negative Amount count, selected by BookingDate in
		// the window; system-generated bookings and additions are left out. Negating makes the
		// result positive, so Amounts -3 and -2 give 5.
		return new Value( sum( documents( ask, "EmployeeTimeAccountChange", "BookingDate", is( "Employee", ask.document ),
				Query.exp( "EmployeeTimeAccountChangeType", "=", new Value( "Vacation" ) ),
				Query.exp( "SystemGenerated", "=", new Value( false ) ), Query.exp( "Amount", "<", new Value( 0.0 ) ) ),
				change -> -change.doubleValue( "Amount" ) ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
