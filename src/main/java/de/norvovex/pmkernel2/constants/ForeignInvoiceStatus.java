package de.norvovex.pmkernel2.constants;

/**
 * State of a supplier invoice line, stored by name in its ForeignInvoiceStatus field.
 */
public enum ForeignInvoiceStatus {

	OPEN( "Open" );

	/** The state of a new line. */
	public static final ForeignInvoiceStatus DEFAULT = OPEN;

	private final String name;

	ForeignInvoiceStatus( String name ) {
		this.name = name;
	}

	/**
	 * Gives the stored name, not the constant name OPEN.
	 */
	@Override
	public String toString() {
		return name;
	}
}
