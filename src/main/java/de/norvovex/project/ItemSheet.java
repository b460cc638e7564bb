package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * An item sheet: items booked to a project, with the rights of its project.
 */
public class ItemSheet extends DirectProjectDependant {

	public ItemSheet( Document bobData ) {
		super( bobData );
	}

	/** The total amount of the sheet's items (AmountTotal). */
	public double getAmountTotal() {
		return bobData.doubleValue( "AmountTotal" );
	}

	/** The cost type the sheet is booked to (Cost); null where it has none or the user may not read it. */
	public Document getCost() {
		try {
			// A cost the user may not read counts as none. A link to a missing document is an
			// error.
			return bobData.followLink( "Cost", false );
		} catch( AccessException ex ) {
			return null;
		} catch( DataNotFoundException ex ) {
			throw new RuntimeException( "Broken link from '" + bobData + "' via Cost " + bobData.getValue( "Cost" ) );
		}
	}
}
