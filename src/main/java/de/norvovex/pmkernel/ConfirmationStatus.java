package de.norvovex.pmkernel;

import com.infodesire.v20.locale.Translator;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Confirmation status of a project.
 */
public class ConfirmationStatus implements Comparable, Serializable {

	/**
	 * Identity is the name; forName matches it exactly and case-sensitively.
	 */
	private final String	name;
	/**
	 * Must be declared before the constants below so it is already zero when their initializers
	 * run and bump it.
	 */
	private static int		nextOrdinal		= 0;
	/**
	 * Numbered in declaration order: BILLED is 0 and APPLIED_FOR is 6. Both readResolve and
	 * compareTo depend on this.
	 */
	private final int		ordinal			= nextOrdinal++;


	private ConfirmationStatus( String name ) {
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
		return translator.getCaption( "Value.ConfirmationStatus", getName() );
	}


	@Override
	public int compareTo( Object object ) {
		// Sorts by declaration order, not by name. Ordinals are small, so the subtraction cannot
		// overflow.
		return ordinal - ((ConfirmationStatus) object).ordinal;
	}


	public static final ConfirmationStatus	BILLED						= new ConfirmationStatus( "Billed" );
	public static final ConfirmationStatus	CANCELLED					= new ConfirmationStatus( "Cancelled" );
	public static final ConfirmationStatus	NO_CONFIRMATION				= new ConfirmationStatus( "No Confirmation" );
	public static final ConfirmationStatus	NO_CONFIRMATION_BLOCKED		= new ConfirmationStatus( "No Confirmation, Write Protected" );
	public static final ConfirmationStatus	SIGNED						= new ConfirmationStatus( "Signed" );
	public static final ConfirmationStatus	REJECTED					= new ConfirmationStatus( "Confirmation Rejected" );
	public static final ConfirmationStatus	APPLIED_FOR					= new ConfirmationStatus( "Applied for" );


	/**
	 * Must list the constants in exactly their declaration order, because readResolve indexes this
	 * array by ordinal.
	 */
	private static final ConfirmationStatus[] VALS = { BILLED,
		CANCELLED, NO_CONFIRMATION, NO_CONFIRMATION_BLOCKED,
		SIGNED, REJECTED, APPLIED_FOR };


	/**
	 * Replaces a deserialized copy with the shared constant, so comparisons with == keep working
	 * after serialization.
	 */
	private Object readResolve() throws ObjectStreamException {
		return VALS[ordinal];
	}


	public static ConfirmationStatus forName( String name ) throws ClassNotFoundException {
		for (int i = 0; i < VALS.length; i++)
			if (VALS[i].name.equals( name )) return VALS[i];
		// Unknown names and null both end up here, because equals(null) is false.
		throw new ClassNotFoundException( "Invalid confirmation status: '" + name + "'" );
	}


	/**
	 * Answers if the given status name is the one of the no-confirmation status.
	 */
	public static boolean isIncludeable( String status ) {
		// Compares against the untranslated name; a null status throws NullPointerException.
		return status.equals( NO_CONFIRMATION.toString() );
	}

}
