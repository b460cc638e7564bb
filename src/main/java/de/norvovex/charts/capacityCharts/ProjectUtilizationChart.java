package de.norvovex.charts.capacityCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateUtils;

import de.norvovex.charts.AbstractProjectileChart;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.TimeAccountingSystem;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;

import java.util.Date;
import java.util.List;

/**
 * The utilization of the employees of the input data by project from Start to End, computed by
 * the ProjectUtilizationChartModel: a row an employee with its load a day in percent of its
 * planned working time, below it a row for each project it works for (its top project when the
 * customization ShowTopProjectInChart is set) with that project's share.
 */
public class ProjectUtilizationChart extends AbstractProjectileChart {

	public ProjectUtilizationChart( Application application ) {
		super( application, "ProjectUtilizationChart" );
	}

	@Override
	public boolean evaluate( Document parameters, ChartResult result ) {
		Date start = parameters.dateTimeValue( "Start" ).getTime();
		Date end = parameters.dateTimeValue( "End" ).getTime();
		List<Date> days = DateUtils.dates( start, end );
		Document config = projectile.getCustomization( "Projectile" );
		// A missing customization or an unset ShowTopProjectInChart both count as false.
		boolean topProjectsOnly = config != null && config.hasValue( "ShowTopProjectInChart" ) && config.booleanValue( "ShowTopProjectInChart" );
		ProjectUtilizationChartModel model = new ProjectUtilizationChartModel( start, end, topProjectsOnly );
		int y = 0;
		setRow( y++, dayHeader( days, application.getCaption( "Chart", "Employee" ), application.getCaption( "Chart", "Project" ) ) );
		for( Employee employee : employees( parameters ) ) {
			// The model must know the employee before getLoad or getDisplayedProjects are asked
			// about it; all employees share the one model.
			model.addEmployee( projectile, employee, employee.getJobs(), new TimeAccountingSystem(), ComputationCache.getInstance( application ), false );
			// Loads are shares, shown in percent. The employee name goes in the first caption
			// column and the project column stays empty.
			setRow( y++, dayRow( days, day -> 100 * model.getLoad( employee, day ), employee.getCaption( false ), null ) );
			for( Project project : model.getDisplayedProjects( employee ) ) {
				setRow( y++, dayRow( days, day -> {
					Double load = model.getLoad( employee, project, day );
					// A null load stays null, so the cell stays empty instead of showing 0.
					return load == null ? null : 100 * load;
				}, null, ( (DocumentBasedEntity) project ).getDocument().getDisplayName() ) );
			}
		}
		// Row 0 is the day header; any employee row makes the result non-empty.
		return y > 1 || noData( result );
	}

	@Override
	public void format( DocumentWriter doc ) {
		formatWorksheet( doc, "Start", "End" );
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "CapacityChart", "PerformProjectUtilizationChart", getClass() );
	}
}
