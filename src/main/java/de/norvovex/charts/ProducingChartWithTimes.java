package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.cache.ComputationCache;

import java.util.Date;

/**
 * The producing employees with their times from Start to End: for each employee of the input data
 * its planned working hours, the hours its jobs plan in the period, the hours it tracked, and the
 * planned and tracked hours as shares of its working hours in percent.
 */
public class ProducingChartWithTimes extends AbstractProjectileChart {

	public ProducingChartWithTimes( Application application ) {
		super( application, "ProducingChartWithTimes" );
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		// Start is read as a date and End as a date-time; both bound the working, planned and
		// tracked hours of every row.
		Date start = parameters.dateValue( "Start" ).getTime();
		Date end = parameters.dateTimeValue( "End" ).getTime();
		ComputationCache cache = ComputationCache.getInstance( application );
		int y = 0;
		setRow( y++, application.getCaption( "Chart", "Employee" ), application.getCaption( "Chart", "Working time" ),
			application.getCaption( "Chart", "Planned" ), application.getCaption( "Chart", "Tracked" ),
			application.getCaption( "Chart", "Planned %" ), application.getCaption( "Chart", "Tracked %" ) );
		for( Employee employee : employees( parameters ) ) {
			double working = 0;
			// Days without planned hours may map to null and count as 0.
			for( Double hours : employee.findPlannedWorkingTimes( projectile, start, end, cache, Employee.FindContract.ONLY_SUITABLE ).values() ) {
				working += hours == null ? 0 : hours;
			}
			double planned = 0;
			for( Job job : employee.getJobs() ) {
				planned += job.getPlannedTime( projectile, start, end, cache, true, false );
			}
			// The tracked hours are the Time of the employee's time bits whose Date falls from
			// Start to End.
			double tracked = AbstractFigure.sum( AbstractFigure.documents( application, DocumentType.TIME_BIT, "Date",
				parameters.dateValue( "Start" ), parameters.dateTimeValue( "End" ),
				Query.exp( "Employee", "=", new Value( employee.createLink() ) ) ), "Time" );
			// The shares are guarded against no working time and show 0 then. For example, 120
			// planned of 160 working hours gives 75.
			setRow( y++, employee.getCaption( false ), working, planned, tracked, working > 0 ? 100 * planned / working : 0.0,
				working > 0 ? 100 * tracked / working : 0.0 );
		}
		// Row 0 is the header, so y > 1 means at least one employee row was added; otherwise the
		// result is marked as having no data.
		return y > 1 || noData( result );
	}

	@Override
	public void format( DocumentWriter doc ) {
		formatWorksheet( doc, "Start", "End" );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "EmployeeChart", "PerformProducingChartWithTimes", getClass() );
	}
}
