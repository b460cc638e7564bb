package de.norvovex.project;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.application.components.ProgrammingConstants;
import com.infodesire.v20.application.components.SimpleServerCollection;
import com.infodesire.v20.document.Value;

/**
 * Closed set of rules for the vacation entitlement of a contract's first or last month: the full
 * month, none or half a month. Stored by name; the component instance offers the names as the
 * server collection COLLECTION_NAME.
 */
public class VacationEntitlementType implements ProgrammingConstants {

	public static final String COLLECTION_NAME = "VacationEntitlementType";
	public static final VacationEntitlementType YES = new VacationEntitlementType( "Yes" );
	public static final VacationEntitlementType NO = new VacationEntitlementType( "No" );
	public static final VacationEntitlementType HALF_MONTH = new VacationEntitlementType( "HalfMonth" );

	private final String name;

	private VacationEntitlementType( String name ) {
		this.name = name;
	}

	/**
	 * Component constructor: it fills the server collection with the three names in the order YES,
	 * NO, HALF_MONTH. This instance has no name of its own, so its toString gives null.
	 */
	public VacationEntitlementType( ServerCollectionManager serverCollectionManager ) {
		this.name = null;
		SimpleServerCollection collection = new SimpleServerCollection( serverCollectionManager, COLLECTION_NAME );
		for( VacationEntitlementType type : new VacationEntitlementType[] { YES, NO, HALF_MONTH } ) {
			// Only the names are stored, so a stored value matches a constant through its
			// toString.
			collection.add( new Value( type.name ) );
		}
	}

	public String toString() {
		return name;
	}

	public void start() {}
	public void stop() {}
}
