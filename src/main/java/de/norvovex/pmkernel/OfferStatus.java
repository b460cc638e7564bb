package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Value;

/**
 * Status of an offer. Documents store the status by its name; an included offer is part of the
 * project's order value.
 */
public class OfferStatus {

	private final String	name;


	private OfferStatus( String name ) {
		this.name = name;
	}


	/** The condition an offer is included by: its OfferStatus is INCLUDED. */
	public static QueryExpression getInludedClause() {
		return Query.exp( "OfferStatus", "=", new Value( INCLUDED.getName() ) );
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
