package de.norvovex.modules.warehouseManagement;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The stock changes ("ChangeInStock") booked for positions of item sheets and orders.
 */
public final class WarehouseManagementUtils {

	private WarehouseManagementUtils() {
	}

	/** The stock changes of the deleted position keep no link to it ("Position" cleared). */
	public static void removeReferenceOnDelete( Document position ) throws Exception {
		Query query = Query.create( false, "ChangeInStock" );
		query.add( Query.exp( "Position", "=", new Value( position.createDocumentLink() ) ) );
		for( Document change : position.getApplication().performQuery( query ) ) {
			change.setValue( "Position", new Value() );
			change.save( true, false );
		}
	}
}
