package de.norvovex.pmkernel;

/**
 * Status of an invoice. Documents store the status by its name.
 */
public class InvoiceStatus {

	private final String	name;


	/**
	 * Private, so the constants below are the only instances.
	 */
	private InvoiceStatus( String name ) {
		this.name = name;
	}


	public String getName() {
		return name;
	}


	/** Whether an invoice of the status may be included (billed): only one not billed yet. */
	public static boolean isIncludeable( String status ) {
		// Compared by name, because documents store the status as its name; a null status is never
		// includeable.
		return NO_INVOICE.toString().equals( status );
	}


	@Override
	public String toString() {
		return name;
	}


	public static final InvoiceStatus	APPLIED_FOR	= new InvoiceStatus( "Applied for" );
	public static final InvoiceStatus	BEING_EDITED	= new InvoiceStatus( "Being edited" );
	public static final InvoiceStatus	BILLED		= new InvoiceStatus( "Billed" );
	public static final InvoiceStatus	CANCELLED	= new InvoiceStatus( "Cancelled" );
	public static final InvoiceStatus	DELIVERY_NOTE	= new InvoiceStatus( "Delivery note" );
	public static final InvoiceStatus	NO_INVOICE	= new InvoiceStatus( "No Invoice" );

}
