package de.norvovex.modules.profitFields;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.ConfirmationStatus;

/**
 * The profit fields of a project: what it earns and costs in total.
 */
public class ProjectProfitFields {

	/** Computes the project's final revenue total (RevenueTotalFinal): the amounts of its confirmations that are not cancelled. */
	public static void recalculate( Document project ) {
		Query query = Query.create( false, "ConfirmationHeader" );
		query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
		query.add( Query.exp( "ConfirmationStatus", "!=", new Value( ConfirmationStatus.CANCELLED.toString() ) ) );
		double revenue = 0;
		for( Document confirmation : project.getApplication().performQuery( query ) ) {
			revenue += confirmation.doubleValue( "Amount" );
		}
		project.setValue( "RevenueTotalFinal", revenue );
	}
}
