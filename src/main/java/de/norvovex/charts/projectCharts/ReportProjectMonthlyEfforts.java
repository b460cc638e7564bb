package de.norvovex.charts.projectCharts;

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
 * The efforts of the projects month by month: for each project and month of the period, the
 * hours tracked on its jobs.
 */
public class ReportProjectMonthlyEfforts extends AbstractProjectsChart {

	public ReportProjectMonthlyEfforts( Application application ) {
		super( application );
	}

	@Override
	protected List<String> lines( List<Document> projects, DateTime start, DateTime end ) {
		List<String> lines = new ArrayList<>();
		for ( Document project : projects ) {
			// A TreeMap keyed by four-digit year, dash, two-digit month sorts the keys as text,
			// and that order is also the calendar order.
			Map<String, Double> months = new TreeMap<>();
			for ( Document timeBit : timeBits( project, start, end ) ) {
				DateTime date = timeBit.dateTimeValue( "Date" );
				// Time bits without a date are left out of every month.
				if ( date != null ) {
					months.merge( String.format( "%1$tY-%1$tm", date.getTime() ), timeBit.doubleValue( "Time" ), Double::sum );
				}
			}
			// One line per project and month that has dated time; a project with none gives no
			// line.
			months.forEach( ( month, hours ) -> lines.add( project.stringValue( "Name" ) + " " + month + ": " + hours + " h" ) );
		}
		return lines;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformReportProjectMonthlyEfforts", getClass() );
	}
}
