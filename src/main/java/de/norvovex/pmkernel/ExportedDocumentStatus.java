package de.norvovex.pmkernel;

/**
 * Status of a document handed to the bookkeeping export: not yet included, included (booked), or
 * cancelled. Documents store the status by its name.
 */
public class ExportedDocumentStatus {

	/**
	 * The name documents store. No equals is defined, so statuses compare by instance.
	 */
	private final String	name;


	private ExportedDocumentStatus( String name ) {
		this.name = name;
	}


	@Override
	public String toString() {
		return name;
	}


	/**
	 * The names match CreditNoteStatus ones, but the objects are different.
	 */
	public static final ExportedDocumentStatus	INCLUDED		= new ExportedDocumentStatus( "Included" );
	public static final ExportedDocumentStatus	NOT_INCLUDED	= new ExportedDocumentStatus( "Not Included" );
	public static final ExportedDocumentStatus	CANCELLED		= new ExportedDocumentStatus( "Cancelled" );

}
