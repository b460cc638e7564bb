package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for a unit (department) of the organisation; it lists its units below in "Subunits".
 */
public class Unit {

	private final Document unit;

	public Unit( Document unit ) {
		this.unit = unit;
	}

	/** The units below this one, with deep those at every level; one that can't be read is logged and left out. */
	public CollectionDocument getSubUnits( boolean deep, boolean accessControl ) {
		CollectionDocument subUnits = new CollectionDocument( unit.getApplication() );
		for( Value sub : unit.collectionValue( "Subunits" ) ) {
			DocumentLink link = sub.documentLinkValue();
			link.setAccessControl( accessControl );
			try {
				Document subUnit = unit.getApplication().getDocument( link );
				subUnits.addDocument( subUnit );
				if( deep ) {
					for( Document below : new Unit( subUnit ).getSubUnits( true, accessControl ) ) {
						subUnits.addDocument( below );
					}
				}
			} catch( DatastoreException | AccessException ex ) {
				unit.getApplication().log( ex );
			}
		}
		return subUnits;
	}

	/**
	 * The unit at the top of this one's hierarchy: going up through the unit that lists each in its
	 * "Subunits", the first one no unit lists; this unit itself when none lists it. Null when the way
	 * up comes round to a unit again, so there is no top.
	 */
	public Document getTopUnit() {
		Document top = unit;
		Set<DocumentLink> seen = new HashSet<>();
		while( seen.add( top.createDocumentLink() ) ) {
			Query query = Query.create( false, "Unit" );
			query.add( Query.exp( "Subunits", "contains", new Value( top.createDocumentLink() ) ) );
			CollectionDocument parents = unit.getApplication().performQuery( query );
			if( parents.getDocumentCount() == 0 ) {
				return top;
			}
			top = parents.getDocument( 0 );
		}
		return null;
	}
}
