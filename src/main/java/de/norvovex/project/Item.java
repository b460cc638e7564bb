package de.norvovex.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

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
		// Without item or start date there is nothing to compare.
		if( price.getValue( "Item" ).isNull() || price.getValue( "PriceStart" ).isNull() ) {
			return true;
		}
		Query query = new Query();
		query.setDocumentType( "Price" );
		query.add( Query.exp( "Item", "=", price.getValue( "Item" ) ) );
		query.add( Query.exp( "PriceStart", "=", price.getValue( "PriceStart" ) ) );
		CollectionDocument prices = price.getApplication().performQuery( query );
		// The price may already be stored. Only another id counts as a clash, so saving the same
		// price again passes.
		for( int i = 0; i < prices.getDocumentCount(); i++ ) {
			if( !prices.getDocument( i ).getId().equals( price.getId() ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The prices of the item at the date: those of its Price with the latest PriceStart not after
	 * the date (PurchasePrice, SellingPrice1); without such a price the item's own PurchasePrice
	 * and SellingPrice.
	 */
	public static ItemPriceUtil getItemPrice( Document item, DateTime date ) {
		Query query = new Query();
		query.setDocumentType( "Price" );
		query.add( Query.exp( "Item", "=", new Value( item.createDocumentLink() ) ) );
		Document latest = null;
		// Prices without PriceStart are ignored.
		for( Document price : item.getApplication().getDefaultDatastore().perform( query ) ) {
			DateTime start = price.dateTimeValue( "PriceStart" );
			// !after includes a price starting on the date itself. On equal starts the first found
			// stays, since only a later start replaces it.
			if( start != null && !start.after( date )
				&& ( latest == null || start.after( latest.dateTimeValue( "PriceStart" ) ) ) ) {
				latest = price;
			}
		}
		// The field names differ: a Price holds SellingPrice1, the item SellingPrice.
		return latest == null ? new ItemPriceUtil( item.doubleValue( "PurchasePrice" ), item.doubleValue( "SellingPrice" ) )
			: new ItemPriceUtil( latest.doubleValue( "PurchasePrice" ), latest.doubleValue( "SellingPrice1" ) );
	}

	/** The purchase and selling price of an item at a date. */
	public static class ItemPriceUtil {

		private final double purchasePrice;
		private final double sellingPrice;

		ItemPriceUtil( double purchasePrice, double sellingPrice ) {
			this.purchasePrice = purchasePrice;
			this.sellingPrice = sellingPrice;
		}

		public double getPurchasePrice() {
			return purchasePrice;
		}

		public double getSellingPrice() {
			return sellingPrice;
		}
	}

}
