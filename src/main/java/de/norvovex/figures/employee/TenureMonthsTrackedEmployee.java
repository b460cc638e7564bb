package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.Calendar;

/**
 * Whole months from the employee's entry to its leaving or the end of the window, plus its tenure
 * correction.
 */
public class TenureMonthsTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.TENURE_MONTHS;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		DateTime entry = ask.document.dateTimeValue( "DateEntry" );
		// Without an entry date no months can be counted, so only the correction is returned.
		if( entry == null ) {
			return new Value( ask.document.doubleValue( "TenureCorrection" ) );
		}
		DateTime until = ask.day();
		DateTime leaving = ask.document.dateTimeValue( "Extradate" );
		if( leaving != null && leaving.before( until ) ) {
			until = leaving;
		}
		// A month counts once its day of month is reached. Entry 15 March, until 10 January next
		// year gives 12 + 0 - 2 - 1 = 9.
		int months = ( until.get( Calendar.YEAR ) - entry.get( Calendar.YEAR ) ) * 12 + until.get( Calendar.MONTH )
				- entry.get( Calendar.MONTH ) - ( until.get( Calendar.DAY_OF_MONTH ) < entry.get( Calendar.DAY_OF_MONTH ) ? 1 : 0 );
		// An entry after until would give negative months, so they are clamped to 0 before the
		// correction is added.
		return new Value( Math.max( 0, months ) + ask.document.doubleValue( "TenureCorrection" ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
