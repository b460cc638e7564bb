package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.AbstractProjectsChart;
import de.norvovex.project.Employee;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The occupation of the employees of the projects' jobs in the period: for each, the share of
 * their planned working hours their jobs take (see Employee.getCapacity), in percent.
 */
public class EmployeeOccupation extends AbstractProjectsChart {

	public EmployeeOccupation( Application application ) {
		super( application );
	}

	@Override
	protected List<String> lines( List<Document> projects, DateTime start, DateTime end ) {
		// The set drops employees who appear in several jobs and keeps them in first-seen order.
		Set<DocumentLink> employees = new LinkedHashSet<>();
		for ( Document project : projects ) {
			for ( Document job : jobs( project ) ) {
				if ( !job.getValue( "Employee" ).isNull() ) {
					employees.add( job.documentLinkValue( "Employee" ) );
				}
			}
		}
		List<String> lines = new ArrayList<>();
		// Without a complete period no occupation can be computed, so the result is empty.
		if ( start == null || end == null ) {
			return lines;
		}
		for ( DocumentLink link : employees ) {
			Document employee = application.getDocument( link );
			try {
				Employee util = new Employee( employee );
				// The capacity is rounded to a whole percent.
				lines.add( util.getName() + ": " + Math.round( util.getCapacity( start, end, false, null ) ) + " %" );
			} catch ( DatastoreException ex ) {
				// An employee whose data cannot be read is logged and left out; the rest still get
				// lines.
				application.log( ex );
			}
		}
		return lines;
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformEmployeeOccupationChart2", getClass() );
	}
}
