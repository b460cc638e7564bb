package de.norvovex.pmkernel;

/**
 * Status of an invoice. Documents store the status by its name.
 */
public class InvoiceStatus {

	private final String	name;


	private InvoiceStatus( String name ) {
		this.name = name;
	}


	@Override
	public String toString() {
		return name;
	}


	public static final InvoiceStatus	BILLED		= new InvoiceStatus( "Billed" );
	public static final InvoiceStatus	CANCELLED	= new InvoiceStatus( "Cancelled" );

}
