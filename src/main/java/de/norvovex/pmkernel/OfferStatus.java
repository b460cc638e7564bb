package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Value;

/**
 * Status of an offer. Documents store the status by its name; an included offer is part of the
 * project's order value.
 */
public class OfferStatus {

	/**
	 * The name documents store. Statuses compare by this name and never by instance, so renaming a
	 * constant's name leaves stored values behind.
	 */
	private final String	name;


	private OfferStatus( String name ) {
		this.name = name;
	}


	/** Whether an offer of the status may be cancelled: only billed ones (included, valid but not submitted, accepted). */
	public static boolean canBeCancelled( String status ) {
		// Compares the given string exactly, so a null or unknown status gives false.
		return INCLUDED.name.equals( status ) || VALID_BUT_NOT_SUBMITTED.name.equals( status ) || ACCEPTED.name.equals( status );
	}


	/** The condition an offer is included by: its OfferStatus is INCLUDED. */
	public static QueryExpression getInludedClause() {
		// Matches the stored name exactly; offers stored under any other spelling are not
		// included.
		return Query.exp( "OfferStatus", "=", new Value( INCLUDED.getName() ) );
	}


	public String getName() {
		return name;
	}


	/** Whether the status name is that of an included offer. */
	public static boolean isIncluded( String status ) {
		return INCLUDED.name.equals( status );
	}


	@Override
	public String toString() {
		return name;
	}


	/**
	 * These names are what documents hold; forName rejects any value stored under a changed name.
	 */
	public static final OfferStatus	ACCEPTED	= new OfferStatus( "Accepted" );
	public static final OfferStatus	APPLIED_FOR	= new OfferStatus( "Applied for" );
	public static final OfferStatus	APPROVED	= new OfferStatus( "Approved" );
	public static final OfferStatus	CANCELLED	= new OfferStatus( "Cancelled" );
	public static final OfferStatus	CANCELLED_DRAFT	= new OfferStatus( "Cancelled Draft" );
	public static final OfferStatus	INCLUDED	= new OfferStatus( "Offer Included" );
	public static final OfferStatus	LOST	= new OfferStatus( "Lost" );
	public static final OfferStatus	NO_OFFER	= new OfferStatus( "No Offer" );
	public static final OfferStatus	REJECTED	= new OfferStatus( "Offer Rejected" );
	public static final OfferStatus	VALID_BUT_NOT_SUBMITTED	= new OfferStatus( "Valid but not submitted" );


	/** The statuses forName knows. */
	private static final OfferStatus[] VALS = { ACCEPTED, APPLIED_FOR, APPROVED, CANCELLED, CANCELLED_DRAFT, INCLUDED, LOST, NO_OFFER,
		REJECTED, VALID_BUT_NOT_SUBMITTED };


	/** The status of the name, matched exactly. */
	public static OfferStatus forName( String name ) throws ClassNotFoundException {
		// A status left out of VALS is never found. A null name matches none and throws.
		for (OfferStatus status : VALS)
			if (status.name.equals( name )) return status;
		// ClassNotFoundException is checked, so callers must handle an unknown name.
		throw new ClassNotFoundException( "Invalid offer status: '" + name + "'" );
	}

}
