package de.norvovex.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * An item of the stock; its prices are Price documents linking it with the date they start on.
 */
public class Item {

	private Item() {
	}

	/**
	 * Whether no other price of the price's item starts on its PriceStart; a price without item or
	 * start date is not checked.
	 */
	public static boolean checkDate( Document price ) {
		if( price.getValue( "Item" ).isNull() || price.getValue( "PriceStart" ).isNull() ) {
			return true;
		}
		Query query = new Query();
		query.setDocumentType( "Price" );
		query.add( Query.exp( "Item", "=", price.getValue( "Item" ) ) );
		query.add( Query.exp( "PriceStart", "=", price.getValue( "PriceStart" ) ) );
		CollectionDocument prices = price.getApplication().performQuery( query );
		for( int i = 0; i < prices.getDocumentCount(); i++ ) {
			if( !prices.getDocument( i ).getId().equals( price.getId() ) ) {
				return false;
			}
		}
		return true;
	}

}
