package de.norvovex.pmkernel;

/**
 * Status of a credit note: whether it is included in an invoice, or cancelled. Documents store the
 * status by its name.
 */
public class CreditNoteStatus {

	/**
	 * The name documents store; toString returns it.
	 */
	private final String	name;


	private CreditNoteStatus( String name ) {
		this.name = name;
	}


	@Override
	public String toString() {
		return name;
	}


	/**
	 * No equals is defined, so two statuses are equal only as the same constant.
	 */
	public static final CreditNoteStatus	INCLUDED		= new CreditNoteStatus( "Included" );
	public static final CreditNoteStatus	NOT_INCLUDED	= new CreditNoteStatus( "Not Included" );
	public static final CreditNoteStatus	CANCELLED		= new CreditNoteStatus( "Cancelled" );

}
