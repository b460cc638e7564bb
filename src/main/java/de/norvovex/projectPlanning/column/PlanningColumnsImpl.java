package de.norvovex.projectPlanning.column;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;

import java.util.HashMap;
import java.util.Map;

/**
 * The columns of the project planning grid; registered at the start. They are read from the
 * ProjectPlanningColumn documents of the clients when first asked for, and again after a reload.
 */
public class PlanningColumnsImpl implements ServerComponent, PlanningColumns {

	/**
	 * Null until first asked for and after reload; only touched under this object's lock.
	 */
	private Map<String, PlanningColumn> columns;

	@Override
	public synchronized PlanningColumn getColumn( String field ) {
		if( columns == null ) {
			columns = new HashMap<>();
			Application application = Server.getServer().getApplication();
			Query query = Query.create( false, "ProjectPlanningColumn" );
			query.setDatastore( "Clients" );
			for( Document column : application.perform( query ) ) {
				// For two documents with the same Field, the later one in the query result wins.
				columns.put( column.stringValue( "Field" ), new PlanningColumn( column ) );
			}
		}
		return columns.get( field );
	}

	@Override
	public synchronized void reload() {
		// The next getColumn queries the documents again.
		columns = null;
	}
}
