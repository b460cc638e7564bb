package de.norvovex.modules.warehouseManagement;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * The stock changes ("ChangeInStock") booked for positions of item sheets and orders.
 */
public final class WarehouseManagementUtils {

	private WarehouseManagementUtils() {
	}

	/**
	 * The positions of the header (its lines, "OrderLines" of an OrderHeader, "InvoiceLines" of an
	 * InvoiceHeader) of an item whose stock is still to be changed: on including those without a
	 * stock change, on cancelling those whose stock changes still stand (their quantities do not sum
	 * to 0).
	 */
	public static ValueList getAffectedPositions( Document header, boolean include ) {
		Application application = header.getApplication();
		ValueList affected = new ValueList( application );
		// The field name comes from the type: "OrderHeader" gives "OrderLines", "InvoiceHeader"
		// gives "InvoiceLines".
		for( Value link : header.collectionValue( header.getType().replace( "Header", "" ) + "Lines" ) ) {
			Document position = application.load( link.documentLinkValue() );
			// Positions without an item are never affected. Including picks those with nothing
			// standing; cancelling picks those whose sum is not 0.
			if( position.hasValue( "Item" ) && !position.getValue( "Item" ).isNull()
				&& include == ( bookedQuantity( position ) == null ) ) {
				affected.add( link );
			}
		}
		return affected;
	}

	/** The sum of the quantities of the position's stock changes; null when none stands (none, or summing to 0). */
	static Double bookedQuantity( Document position ) {
		Query query = Query.create( false, "ChangeInStock" );
		query.add( Query.exp( "Position", "=", new Value( position.createDocumentLink() ) ) );
		double quantity = 0;
		for( Document change : position.getApplication().performQuery( query ) ) {
			quantity += change.doubleValue( "Quantity" );
		}
		// Changes that cancel out, e.g. +5 and -5, sum to 0 and count as none, so the position can
		// be included again.
		return quantity == 0 ? null : quantity;
	}

	/** The stock changes of the deleted position keep no link to it ("Position" cleared). */
	public static void removeReferenceOnDelete( Document position ) throws Exception {
		Query query = Query.create( false, "ChangeInStock" );
		query.add( Query.exp( "Position", "=", new Value( position.createDocumentLink() ) ) );
		// The changes themselves stay in the stock; they are only unlinked.
		for( Document change : position.getApplication().performQuery( query ) ) {
			change.setValue( "Position", new Value() );
			change.save( true, false );
		}
	}
}
