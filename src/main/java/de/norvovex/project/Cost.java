package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * A cost type; cost types form a tree through their "Subcosts".
 */
public class Cost {

	protected Document bobData;

	public Cost( Document bobData ) {
		this.bobData = bobData;
	}

	/**
	 * Links to the sub-costs, with the cost itself first when includeSelf is set and with the
	 * sub-costs of the sub-costs when recursive is set. A sub-cost that cannot be read is logged
	 * and its own sub-costs are left out.
	 */
	public ValueList getSubcosts( boolean includeSelf, boolean recursive ) {
		ValueList result = new ValueList();
		if( includeSelf ) {
			result.add( bobData.createDocumentLink() );
		}
		for( Value subcost : bobData.collectionValue( "Subcosts" ) ) {
			if( result.contains( subcost ) ) {
				continue;
			}
			result.add( new Value( subcost ) );
			if( recursive ) {
				try {
					Document subcostDocument = bobData.getApplication().getDocument( subcost.documentLinkValue() );
					result.add( new Cost( subcostDocument ).getSubcosts( false, true ), false, (byte) 1 );
				} catch( DatastoreException | AccessException ex ) {
					bobData.getApplication().log( ex );
				}
			}
		}
		return result;
	}
}
