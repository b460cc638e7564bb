package de.norvovex.modules.crm;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/** The contact manager: the contacts of a customer in one view. */
public final class ContactManager {

	private ContactManager() {
	}

	/** Shows the view listing the contacts whose Customer is the customer. */
	public static void showFor( Document customer ) {
		Application application = customer.getApplication();
		Query query = Query.create( "Contact" );
		query.add( Query.exp( "Customer", "=", new Value( customer.createDocumentLink() ) ) );
		View view = new View( application );
		// The query result itself becomes the view's document. No matching contacts show an empty
		// list.
		view.setDocument( application.performQuery( query ) );
		application.showView( view );
	}
}
