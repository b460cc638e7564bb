package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateUtils;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.cache.ComputationCache;

import java.util.Date;
import java.util.List;

/**
 * The calendar overview of the employees of the input data from Start to End, all kinds of absence
 * combined in one row an employee: a column a day holding the caption of the employee's absence
 * that day (holiday, sickness, ...), "-" on a day without planned working time, empty on a working
 * day.
 */
public class CalendarOverviewChart_CombinedAbsences extends AbstractProjectileChart {

	public CalendarOverviewChart_CombinedAbsences( Application application ) {
		super( application, "CalendarOverviewChart_CombinedAbsences" );
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		Date start = parameters.dateTimeValue( "Start" ).getTime();
		Date end = parameters.dateTimeValue( "End" ).getTime();
		List<Date> days = DateUtils.dates( start, end );
		// Row 0 is the header, so y > 1 at the end means at least one employee row was written.
		int y = 0;
		setRow( y++, dayHeader( days, application.getCaption( "Chart", "Employee" ) ) );
		for( Employee employee : employees( parameters ) ) {
			DateList<WorkingTime> absences = employee.findAbsences( start, end );
			DateList<Double> workingTimes = employee.findPlannedWorkingTimes( projectile, start, end,
				ComputationCache.getInstance( application ), Employee.FindContract.ONLY_SUITABLE );
			setRow( y++, dayRow( days, day -> {
				WorkingTime absence = absences.get( day );
				Double working = workingTimes.get( day );
				// An absence wins over working time; no planned time, or zero or less (such as 0.0
				// on a free day), gives "-".
				return absence != null ? application.getCaption( "Value.Presence", absence.getPresence() )
					: working == null || working <= 0 ? "-" : "";
			}, employee.getCaption( false ) ) );
		}
		// noData is called only when no employee row was written, and its answer is returned.
		return y > 1 || noData( result );
	}

	@Override
	public void format( DocumentWriter doc ) {
		formatWorksheet( doc, "Start", "End" );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "EmployeeChart", "PerformCalendarOverviewChart_CombinedAbsences", getClass() );
	}
}
