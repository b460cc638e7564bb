package de.norvovex.modules.billTime;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

/** Lists the invoices the bill time view made for the period. */
public class BillTimeInvoiceListView
extends View
{
	
	public BillTimeInvoiceListView( Application application, DateTime start, DateTime end, CollectionDocument invoices )
	{
		super( application );
		setCaption( application.getCaption( "BillTimes", "Invoices" ) );
		document.setValue( "Start", start );
		document.setValue( "End", end );
		// The view's document keeps the period and the collection of the invoices.
		document.setValue( "Invoices", invoices.getCollection() );
	}
}
