package de.norvovex.pmkernel;

import com.infodesire.v20.locale.Translator;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Project activity type.
 */
public class ProjectActivity implements Comparable, Serializable {

	private final String	name;
	/**
	 * Must be declared before the constants so it is zero when their initializers run.
	 */
	private static int		nextOrdinal		= 0;
	/**
	 * Assigned in declaration order, so ACTIVE is 0 and CONFIRMATION_CLEARING is 23.
	 */
	private final int		ordinal			= nextOrdinal++;


	private ProjectActivity( String name ) {
		this.name = name;
	}


	public String getName() {
		return name;
	}


	@Override
	public String toString() {
		return getName();
	}


	public String toString( Translator translator ) {
		return translator.getCaption( "Value.Activity", getName() );
	}


	@Override
	public int compareTo( Object object ) {
		// Orders by declaration order. Ordinals are small, so the subtraction cannot overflow.
		return ordinal - ((ProjectActivity) object).ordinal;
	}


	public static final ProjectActivity	ACTIVE					= new ProjectActivity( "Active" );
	public static final ProjectActivity	PASSIVE					= new ProjectActivity( "Passive" );
	public static final ProjectActivity	ARCHIVED				= new ProjectActivity( "Archived" );
	public static final ProjectActivity	CLOSED_LIVE				= new ProjectActivity( "ClosedLive" );
	public static final ProjectActivity	CLOSED_CANCEL			= new ProjectActivity( "ClosedCancel" );
	public static final ProjectActivity	CLOSED_HOLD				= new ProjectActivity( "ClosedHold" );
	public static final ProjectActivity	OPEN					= new ProjectActivity( "Open" );
	public static final ProjectActivity	ADVANCE					= new ProjectActivity( "Advance" );
	public static final ProjectActivity	COMMISSIONED			= new ProjectActivity( "Commissioned" );
	public static final ProjectActivity	NO_COMMISSION			= new ProjectActivity( "No Commission" );
	public static final ProjectActivity	LOST					= new ProjectActivity( "Lost" );
	public static final ProjectActivity	UNKNOWN					= new ProjectActivity( "Unknown" );
	public static final ProjectActivity	NO_OFFER				= new ProjectActivity( "No Offer" );
	public static final ProjectActivity	BEING_PLANNED			= new ProjectActivity( "BeingPlanned" );
	public static final ProjectActivity	RESOURCE_CLEARANCE		= new ProjectActivity( "ResourceClearance" );
	public static final ProjectActivity	OFFER_CALCULATION		= new ProjectActivity( "OfferCalculation" );
	public static final ProjectActivity	CLEARANCE_CALCULATION	= new ProjectActivity( "ClearanceCalculation" );
	public static final ProjectActivity	OFFER_CREATION			= new ProjectActivity( "OfferCreation" );
	public static final ProjectActivity	OFFER_CLEARING			= new ProjectActivity( "OfferClearing" );
	public static final ProjectActivity	ORDERING_AUDIT			= new ProjectActivity( "OrderingAudit" );
	public static final ProjectActivity	CLOSED_FINISHED			= new ProjectActivity( "ClosedFinished" );
	public static final ProjectActivity	PREPARATION				= new ProjectActivity( "Preparation" );
	public static final ProjectActivity	CUSTOMER_CONSENT		= new ProjectActivity( "CustumerConsent" );
	/**
	 * This is an alias, not a new instance, so it takes no ordinal. CONFIRMATION_CLEARING
	 * therefore follows CUSTOMER_CONSENT as 23.
	 */
	public static final ProjectActivity	DEFAULT					= PASSIVE;
	public static final ProjectActivity	CONFIRMATION_CLEARING	= new ProjectActivity( "ConfirmationClearing" );


	/**
	 * All activities, indexed by their ordinal.
	 */
	private static final ProjectActivity[] VALS = { ACTIVE, PASSIVE,
		ARCHIVED, CLOSED_LIVE, CLOSED_CANCEL,
		CLOSED_HOLD, OPEN, ADVANCE,
		COMMISSIONED, NO_COMMISSION, LOST,
		UNKNOWN, NO_OFFER, BEING_PLANNED,
		RESOURCE_CLEARANCE, OFFER_CALCULATION, CLEARANCE_CALCULATION,
		OFFER_CREATION, OFFER_CLEARING, ORDERING_AUDIT, CLOSED_FINISHED,
		PREPARATION, CUSTOMER_CONSENT,
		CONFIRMATION_CLEARING };


	/**
	 * Returns the canonical constant, so == identity checks such as isClosed still hold after
	 * deserialization. VALS must match declaration order for this lookup to work.
	 */
	private Object readResolve() throws ObjectStreamException {
		return VALS[ordinal];
	}


	/**
	 * Unknown names and null both fall back to UNKNOWN instead of failing.
	 */
	public static ProjectActivity forName( String name ) {
		for (int i = 0; i < VALS.length; i++)
			if (VALS[i].name.equals( name )) return VALS[i];

		// The name stored for CUSTOMER_CONSENT is matched exactly as it is written.
		return UNKNOWN;
	}


	public boolean isClosed() {
		return this == CLOSED_CANCEL || this == CLOSED_HOLD
			|| this == CLOSED_LIVE
			|| this == CLOSED_FINISHED;
	}


	/**
	 * Every closed activity also counts as cancelled.
	 */
	public boolean isCancelled() {
		return isClosed() || this == LOST
			|| this == NO_COMMISSION
			|| this == NO_OFFER;
	}


	/**
	 * Mapping a project activity to a set of possible target activities.
	 */
	private static final Map	transitions	= new HashMap();

	static {
		// Each set is shared by every key that is put with it until targets is reassigned. Adding
		// to it afterwards changes every one of those keys.
		Set targets = new HashSet();

		transitions.put( PASSIVE, targets );
		targets.add( PREPARATION );
		targets.add( ADVANCE );
		targets.add( ACTIVE );
		targets.add( OPEN );
		targets.add( NO_COMMISSION );
		targets.add( NO_OFFER );
		targets.add( ARCHIVED );
		targets.add( LOST );
		targets.add( BEING_PLANNED );
		targets.add( RESOURCE_CLEARANCE );
		targets.add( OFFER_CALCULATION );
		targets.add( OFFER_CREATION );
		targets.add( CLEARANCE_CALCULATION );

		// PASSIVE and PREPARATION use the same set object, so each gets every target added for
		// either one, including PASSIVE and PREPARATION themselves.
		transitions.put( PREPARATION, targets );
		targets.add( PASSIVE );
		targets.add( ADVANCE );
		targets.add( ACTIVE );
		targets.add( OPEN );
		targets.add( NO_COMMISSION );
		targets.add( NO_OFFER );
		targets.add( ARCHIVED );
		targets.add( LOST );
		targets.add( BEING_PLANNED );
		targets.add( RESOURCE_CLEARANCE );
		targets.add( OFFER_CALCULATION );
		targets.add( OFFER_CREATION );
		targets.add( CLEARANCE_CALCULATION );

		// A new set starts here, so nothing added below reaches PASSIVE or PREPARATION.
		targets = new HashSet();
		transitions.put( BEING_PLANNED, targets );
		targets.add( RESOURCE_CLEARANCE );
		targets.add( ADVANCE );
		targets.add( ACTIVE );
		targets.add( NO_COMMISSION );
		targets.add( NO_OFFER );
		targets.add( ARCHIVED );
		targets.add( PASSIVE );
		targets.add( LOST );
		targets.add( OFFER_CALCULATION );
		targets.add( OFFER_CREATION );
		targets.add( CLEARANCE_CALCULATION );

		targets = new HashSet();
		transitions.put( RESOURCE_CLEARANCE, targets );
		targets.add( BEING_PLANNED );
		targets.add( ADVANCE );
		targets.add( ACTIVE );
		targets.add( NO_COMMISSION );
		targets.add( NO_OFFER );
		targets.add( ARCHIVED );
		targets.add( PASSIVE );
		targets.add( LOST );

		targets = new HashSet();
		transitions.put( OPEN, targets );
		targets.add( ADVANCE );
		targets.add( ACTIVE );
		targets.add( NO_COMMISSION );
		targets.add( NO_OFFER );
		targets.add( ARCHIVED );
		targets.add( PASSIVE );
		targets.add( LOST );

		targets = new HashSet();
		transitions.put( ADVANCE, targets );
		targets.add( ACTIVE );
		targets.add( OPEN );
		targets.add( NO_COMMISSION );
		targets.add( NO_OFFER );
		targets.add( COMMISSIONED );
		targets.add( CLOSED_CANCEL );
		targets.add( CLOSED_LIVE );
		targets.add( CLOSED_FINISHED );
		targets.add( ARCHIVED );
		targets.add( PASSIVE );
		targets.add( PREPARATION );
		targets.add( LOST );

		targets = new HashSet();
		transitions.put( COMMISSIONED, targets );
		targets.add( ACTIVE );
		targets.add( CLOSED_CANCEL );
		targets.add( CLOSED_LIVE );
		targets.add( CLOSED_HOLD );
		targets.add( CLOSED_FINISHED );

		// These three calculation and creation activities share a single target set.
		targets = new HashSet();
		transitions.put( OFFER_CALCULATION, targets );
		transitions.put( OFFER_CREATION, targets );
		transitions.put( CLEARANCE_CALCULATION, targets );
		targets.add( COMMISSIONED );
		targets.add( ACTIVE );
		targets.add( PASSIVE );
		targets.add( PREPARATION );

		targets = new HashSet();
		transitions.put( ACTIVE, targets );
		targets.add( ADVANCE );
		targets.add( COMMISSIONED );
		targets.add( NO_COMMISSION );
		targets.add( NO_OFFER );
		targets.add( CLOSED_CANCEL );
		targets.add( CLOSED_LIVE );
		targets.add( CLOSED_HOLD );
		targets.add( CLOSED_FINISHED );
		targets.add( ARCHIVED );
		targets.add( PASSIVE );
		targets.add( PREPARATION );
		targets.add( LOST );

		// All four closed activities can only go to ACTIVE or ARCHIVED.
		targets = new HashSet();
		transitions.put( CLOSED_CANCEL, targets );
		transitions.put( CLOSED_HOLD, targets );
		transitions.put( CLOSED_LIVE, targets );
		transitions.put( CLOSED_FINISHED, targets );
		targets.add( ACTIVE );
		targets.add( ARCHIVED );

		// These terminal activities can only be reactivated.
		targets = new HashSet();
		transitions.put( ARCHIVED, targets );
		transitions.put( LOST, targets );
		transitions.put( NO_COMMISSION, targets );
		transitions.put( NO_OFFER, targets );
		targets.add( ACTIVE );
	}


	/**
	 * Checks whether a transition from the current to the given
	 * activity is allowed. No check is made whether the project
	 * is associated with a superordinate project.
	 */
	public boolean isTransitionPossible( ProjectActivity target, boolean projectHasStarted ) {
		// Checked before the map lookup, so this rule overrides any table entry that lists
		// PASSIVE.
		if (target == PASSIVE && projectHasStarted) return false; // no return to passive once started
		Set targets = (Set) transitions.get( this );
		// An activity without a map entry, such as UNKNOWN or CUSTOMER_CONSENT, has no allowed
		// transitions.
		if (targets == null) return false;
		return targets.contains( target );
	}

}
