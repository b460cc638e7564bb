package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * A usage of a resource; its resource item ("Type") gives the internal and external prices.
 */
public class ResourceUsage {

	protected Document bobData;

	public ResourceUsage( Document bobData ) {
		this.bobData = bobData;
	}

	/**
	 * The internal and external price of the resource item, per hour when perHour is set, else
	 * for the usage's "ActualTime". Without a resource item, or one that cannot be read (the
	 * fault goes to the application), or with an empty price, the price is 0.
	 */
	public double[] getPrices( boolean accessControl, boolean perHour ) {
		// Index 0 is the internal price and index 1 the external one; both stay 0 on an early
		// return or a failed load.
		double[] prices = new double[] { 0, 0 };
		if( bobData.getValue( "Type" ).isNull() ) {
			return prices;
		}
		Application application = bobData.getApplication();
		DocumentLink link = bobData.documentLinkValue( "Type" );
		// The caller's access setting goes onto the link, so the item is loaded with or without
		// access control as asked.
		link.setAccessControl( accessControl );
		try {
			Document resourceItem = application.getDocument( link );
			// Example: PriceInternal 80 and ActualTime 1.5, not per hour, give an internal price
			// of 120.
			double factor = perHour ? 1 : bobData.doubleValue( "ActualTime" );
			prices[0] = resourceItem.getValue( "PriceInternal" ).isNull() ? 0 : resourceItem.doubleValue( "PriceInternal" ) * factor;
			prices[1] = resourceItem.getValue( "PriceExternal" ).isNull() ? 0 : resourceItem.doubleValue( "PriceExternal" ) * factor;
		} catch( AccessException | DataNotFoundException ex ) {
			// A failed load is reported here, and both prices stay 0.
			application.handleException( ex );
		}
		return prices;
	}
}
