package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.ChartInputDataFilter;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Overview of the time accounts of the employees in the input data: a line an employee with the
 * balance of each of its accounts, the sum of its bookings (EmployeeTimeAccountChange, Amount by
 * EmployeeTimeAccountChangeType) up to End when End is set.
 */
public class EmployeeChart_TimeAccounts extends AbstractChart {

	private final Application application;
	/**
	 * False unless setRequireReadAccess is called before execute.
	 */
	private boolean requireReadAccess;

	public EmployeeChart_TimeAccounts( Application application ) {
		this.application = application;
	}

	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
		Document document = parameters.getDocument();
		CollectionDocument employees = new ChartInputDataFilter( application, new EmployeeChartFilter( application ),
			Fullname.fullname( "." ) + "/config/charts/EmployeeChart.xml" ).getSourceData( document ).get( "Employee" );
		if( employees == null ) {
			return new ChartResult( application.getCaption( "Error", "At least one employee must be selected" ) );
		}
		Document overview = new Document( application, "TimeAccountsOverview" );
		for( Document employee : employees ) {
			// With read access required, only the bookings the user may read are summed.
			Query query = Query.create( requireReadAccess, "EmployeeTimeAccountChange" );
			query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
			// End is inclusive; without End every booking counts.
			if( !document.getValue( "End" ).isNull() ) {
				query.add( Query.exp( "BookingDate", "<=", document.getValue( "End" ) ) );
			}
			// Sorted by type name, so the accounts appear alphabetically; bookings of the same
			// type add up, so 4.25 and -1.5 give 2.75.
			Map<String, Double> balances = new TreeMap<>();
			for( Document booking : application.performQuery( query ) ) {
				balances.merge( booking.stringValue( "EmployeeTimeAccountChangeType" ), booking.doubleValue( "Amount" ), Double::sum );
			}
			// An employee with no bookings still gets a line: just its name and ": ".
			StringJoiner line = new StringJoiner( ", ", employee.getDisplayName() + ": ", "" );
			balances.forEach( ( account, balance ) -> line.add( account + " " + Value.round( balance, 2 ) ) );
			overview.collectionValue( "Lines" ).add( new Value( line.toString() ) );
		}
		View view = new View( application );
		view.setDocument( overview );
		view.setCaption( application.getCaption( "Chart", "Time accounts" ) );
		return new ChartResult( view );
	}

	/** Offers the chart to the employee chart views as PerformTimeAccountsOverview. */
	public void registerChart() {
		ChartRegistry.registerChart( "EmployeeChart", "PerformTimeAccountsOverview", getClass() );
	}

	public void setRequireReadAccess( boolean requireReadAccess ) {
		this.requireReadAccess = requireReadAccess;
	}
}
