package de.norvovex.pmkernel;

/**
 * Status of an offer. Documents store the status by its name; an included offer is part of the
 * project's order value.
 */
public class OfferStatus {

	private final String	name;


	private OfferStatus( String name ) {
		this.name = name;
	}


	public String getName() {
		return name;
	}


	@Override
	public String toString() {
		return name;
	}


	public static final OfferStatus	INCLUDED	= new OfferStatus( "Included" );

}
