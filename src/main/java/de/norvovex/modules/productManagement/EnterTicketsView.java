package de.norvovex.modules.productManagement;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/** The quick edit of a customer's tickets: a view listing the tickets whose Customer is the customer. */
public class EnterTicketsView extends View {

	public EnterTicketsView( Application application, DocumentLink customer ) {
		super( application );
		// The tickets are found once, when the view is made, so tickets added later need a new
		// view.
		Query query = Query.create( "Ticket" );
		query.add( Query.exp( "Customer", "=", new Value( customer ) ) );
		setDocument( application.performQuery( query ) );
	}
}
