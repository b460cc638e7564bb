package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartInputDataFilter;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.util.Collection;
import java.util.List;

/**
 * Input data of the employee charts: a unit stands for its employees (the active ones, unless a
 * subclass asks for all), any other document for itself.
 */
public class EmployeeChartFilter implements ChartInputDataFilter.Filter {

	private final Application application;
	private final boolean onlyActive;

	public EmployeeChartFilter( Application application ) {
		this( application, true );
	}

	protected EmployeeChartFilter( Application application, boolean onlyActive ) {
		this.application = application;
		this.onlyActive = onlyActive;
	}

	@Override
	public Collection<Document> resolve( Document input ) {
		// Only a unit is expanded; an employee or any other document passes through as a single
		// element.
		if( !"Unit".equals( input.getType() ) ) {
			return List.of( input );
		}
		Query query = Query.create( false, "Employee" );
		query.add( Query.exp( "Unit", "=", new Value( input.createDocumentLink() ) ) );
		// The public constructor always sets this, so only subclasses can include inactive
		// employees.
		if( onlyActive ) {
			query.add( Query.exp( "Active", "=", new Value( true ) ) );
		}
		// A unit without matching employees yields an empty collection.
		return application.performQuery( query ).getDocuments();
	}
}
