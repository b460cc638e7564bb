package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * Keeps the orders of a project (its "Orders") in step with the orders that name it, and its order
 * lines ("OrderLines") with the order lines that name it.
 */
public class OrderUtils {

	private OrderUtils() {
	}

	/**
	 * Adds the order lines that name the project ("Project") to its "OrderLines" where they are
	 * missing, and saves the project if one was added; a failed save is logged.
	 */
	public static void addOrderLines( Document project ) {
		Application application = project.getApplication();
		Query query = Query.create( false, "OrderLine" );
		query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
		// Links go into the project's OrderLines, which is stored by the save below only when
		// something was added.
		ValueList orderLines = project.collectionValue( "OrderLines" );
		boolean added = false;
		for( Document orderLine : application.performQuery( query ) ) {
			Value link = new Value( orderLine.createDocumentLink() );
			// An order line already listed is not added twice.
			if( !orderLines.contains( link ) ) {
				orderLines.add( link );
				added = true;
			}
		}
		// A project with nothing added is not saved again.
		if( added ) {
			try {
				project.save( true, false );
			} catch( DatastoreException | AccessException | ApplicationException ex ) {
				application.log( ex );
			}
		}
	}

	/**
	 * Adds the order to the orders of its project, or with add false takes it out. An order without
	 * project changes nothing; a project that can't be loaded or saved is logged.
	 */
	public static void addRemoveFromProject( Document order, boolean add ) {
		Application application = order.getApplication();
		if( order.getValue( "Project" ).isNull() ) {
			return;
		}
		try {
			Document project = application.getDocument( order.documentLinkValue( "Project" ) );
			ValueList orders = project.collectionValue( "Orders" );
			Value link = new Value( order.createDocumentLink() );
			// Only a change of membership is made and saved. Adding an order already listed, or
			// removing one that isn't, does nothing.
			if( add != orders.contains( link ) ) {
				if( add ) {
					orders.add( link );
				} else {
					orders.remove( link );
				}
				project.save( true );
			}
		} catch( DatastoreException | AccessException | ApplicationException ex ) {
			application.log( ex );
		}
	}

}
