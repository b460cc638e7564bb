package de.norvovex.pmkernel;

/**
 * Status of an order: open, included in an invoice, or cancelled. Documents store the status by its
 * name.
 */
public class OrderStatus {

	/**
	 * The name documents store, given back by toString; there is no lookup from a name.
	 */
	private final String	name;


	private OrderStatus( String name ) {
		this.name = name;
	}


	@Override
	public String toString() {
		return name;
	}


	public static final OrderStatus	OPEN		= new OrderStatus( "Open" );
	public static final OrderStatus	INCLUDED	= new OrderStatus( "Included" );
	public static final OrderStatus	CANCELLED	= new OrderStatus( "Cancelled" );

}
