package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.util.TravelUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The daily tracked time with the net costs of the employee's travels, on the day each travel
 * ended.
 */
public class Report_DailyTrackedTime_Incl_TravelCost extends Report_DailyTrackedTime {

	public Report_DailyTrackedTime_Incl_TravelCost( Application application ) {
		super( application );
	}

	@Override
	protected Map<String, String> days( Document employee, DateTime start, DateTime end ) {
		// A sorted map, so the travel costs are merged in day order.
		Map<String, Double> costs = new TreeMap<>();
		for ( Document travel : performQuery( "Travel", "Employee", "TimeEnd", employee, start, end ) ) {
			// Several travels ending on the same day add up to one cost. Element 0 of travelCost's
			// result is the amount taken.
			costs.merge( day( travel.dateTimeValue( "TimeEnd" ) ), TravelUtils.travelCost( travel, false )[0], Double::sum );
		}
		Map<String, String> days = super.days( employee, start, end );
		// A day with tracked time gets ", travel costs …" appended. A day with only travels gets
		// the travel text alone. The map from super.days must be mutable, because merge writes
		// into it.
		costs.forEach( ( day, cost ) -> days.merge( day, "travel costs " + cost, ( time, travel ) -> time + ", " + travel ) );
		return days;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "EmployeeChart", "PerformReport_DailyTrackedTime_Incl_TravelCost", getClass() );
	}
}
