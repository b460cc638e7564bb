package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractProjectsChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The times of the employees month by month: for each employee and month of the period, the
 * hours they tracked on the projects' jobs.
 */
public class ReportMonthlyTimes extends AbstractProjectsChart {

	public ReportMonthlyTimes( Application application ) {
		super( application );
	}

	@Override
	protected List<String> lines( List<Document> projects, DateTime start, DateTime end ) {
		// The key is caption then yyyy-mm, so lines sort by name, then by month. Employees with
		// the same caption share a key.
		Map<String, Double> times = new TreeMap<>();
		for ( Document project : projects ) {
			for ( Document timeBit : timeBits( project, start, end ) ) {
				DateTime date = timeBit.dateTimeValue( "Date" );
				// Time bits without a date or an employee are left out.
				if ( date != null && !timeBit.getValue( "Employee" ).isNull() ) {
					times.merge( application.getCaption( timeBit.documentLinkValue( "Employee" ), false ) + " "
						+ String.format( "%1$tY-%1$tm", date.getTime() ), timeBit.doubleValue( "Time" ), Double::sum );
				}
			}
		}
		List<String> lines = new ArrayList<>();
		times.forEach( ( employeeMonth, hours ) -> lines.add( employeeMonth + ": " + hours + " h" ) );
		return lines;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "EmployeeChart", "PerformReportMonthlyTimes", getClass() );
	}
}
