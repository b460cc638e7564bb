package de.norvovex.charts.monthlyTravelCostSheet;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/**
 * Travel cost sheet of employees: their travels within the chart's period, shown as a list.
 */
public class MonthlyTravelCostSheetChart {

	private final Application application;

	public MonthlyTravelCostSheetChart( Application application ) {
		this.application = application;
	}

	/**
	 * Shows the travels of the employees in the parameters' Inputdata that overlap the period from
	 * Start to End.
	 */
	public void doChart( DocumentBasedChartParameters parameters, View view ) throws Exception {
		Document chart = parameters.getDocument();
		for( Value employee : chart.collectionValue( "Inputdata" ) ) {
			Query query = Query.create( false, "Travel" );
			query.add( Query.exp( "Employee", "=", employee ) );
			// Overlap test: a travel counts when it begins on or before End and ends on or after
			// Start, so travels crossing either boundary are included.
			query.add( Query.exp( "TimeBegin", "<=", chart.getValue( "End" ) ) );
			query.add( Query.exp( "TimeEnd", ">=", chart.getValue( "Start" ) ) );
			// One list is shown per employee, not one combined list. Empty Inputdata shows
			// nothing.
			application.show( application.performQuery( query ) );
		}
	}
}
