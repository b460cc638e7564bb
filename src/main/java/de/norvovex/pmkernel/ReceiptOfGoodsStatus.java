package de.norvovex.pmkernel;

/**
 * Status of a receipt of goods: open, included (the goods booked) or cancelled. Documents store the
 * status by its name.
 */
public class ReceiptOfGoodsStatus {

	/**
	 * The name documents store, given back by toString; renaming one detaches values already
	 * stored.
	 */
	private final String	name;


	private ReceiptOfGoodsStatus( String name ) {
		this.name = name;
	}


	@Override
	public String toString() {
		return name;
	}


	/**
	 * These names equal those of OrderStatus, so a stored name alone does not tell the two apart.
	 */
	public static final ReceiptOfGoodsStatus	OPEN		= new ReceiptOfGoodsStatus( "Open" );
	public static final ReceiptOfGoodsStatus	INCLUDED	= new ReceiptOfGoodsStatus( "Included" );
	public static final ReceiptOfGoodsStatus	CANCELLED	= new ReceiptOfGoodsStatus( "Cancelled" );

}
