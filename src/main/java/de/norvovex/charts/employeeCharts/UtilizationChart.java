package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.util.DateUtils;

import de.norvovex.charts.AbstractProjectileChart;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.TimeAccountingSystem;
import de.norvovex.pmkernel.cache.ComputationCache;

import java.awt.Color;
import java.util.Date;
import java.util.List;

/**
 * The utilization of the employees of the input data from Start to End, computed by the
 * UtilizationChartModel: a row an employee with its load a day in percent of its planned working
 * time ("-" on a day without), below it a row for each of its jobs with the job's share.
 */
public class UtilizationChart extends AbstractProjectileChart {

	public UtilizationChart( Application application ) {
		super( application, "UtilizationChart" );
	}

	/**
	 * The colour a utilization in percent is shown in: green up to the lower limit, the warning
	 * colour up to the upper limit, the error colour above it.
	 */
	public static Color getUtilizationColor( VisualConfig visual, double utilization, double lowerLimit, double upperLimit ) {
		// Both bounds are inclusive. With limits 80 and 100, a value of 80 is green, 100 is the
		// warning colour and 100.5 is the error colour.
		if( utilization <= lowerLimit ) {
			return Color.GREEN;
		}
		return utilization <= upperLimit ? visual.getWarningColor() : visual.getErrorColor();
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		Date start = parameters.dateTimeValue( "Start" ).getTime();
		Date end = parameters.dateTimeValue( "End" ).getTime();
		List<Date> days = DateUtils.dates( start, end );
		UtilizationChartModel model = new UtilizationChartModel( start, end );
		int y = 0;
		// Row 0 is the header, so y already counts it when the employee rows start.
		setRow( y++, dayHeader( days, application.getCaption( "Chart", "Employee" ), application.getCaption( "Chart", "Job" ) ) );
		for( Employee employee : employees( parameters ) ) {
			model.addEmployee( projectile, employee, employee.getJobs(), new TimeAccountingSystem(), ComputationCache.getInstance( application ), true );
			List<Date> absences = model.getAbsences( employee );
			// An absence day shows "-". Otherwise the load is a fraction scaled to percent, so
			// 0.75 shows as 75.
			setRow( y++, dayRow( days, day -> absences.contains( day ) ? "-" : 100 * model.getLoad( employee, day ),
				employee.getCaption( false ), null ) );
			for( Job job : model.getDisplayedJobs( employee ) ) {
				setRow( y++, dayRow( days, day -> {
					Double load = model.getLoad( employee, job, day );
					// A day without a load for the job stays an empty cell, not 0.
					return load == null ? null : 100 * load;
				}, null, job.getDescription() ) );
			}
		}
		// y > 1 only when at least one employee row follows the header. Otherwise noData(result)
		// decides the result.
		return y > 1 || noData( result );
	}

	@Override
	public void format( DocumentWriter doc ) {
		formatWorksheet( doc, "Start", "End" );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "CapacityChart", "PerformUtilizationChart", getClass() );
	}
}
