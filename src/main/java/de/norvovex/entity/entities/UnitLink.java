package de.norvovex.entity.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.DocumentLink;

/**
 * A link to a unit document.
 */
public class UnitLink {

	private final DocumentLink link;

	public UnitLink( DocumentLink link ) {
		this.link = link;
	}

	/** The unit's values now; null if the unit can't be found. */
	public UnitSnapshot snapshot( Application application ) {
		try {
			// Each call loads the unit again; a missing unit gives null, so callers must test the
			// result.
			return new UnitSnapshot( application.load( link ) );
		}
		catch( DataNotFoundException e ) {
			return null;
		}
	}
}
