package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * An action (a to-do on a date: Date, Employee, Contact, ToDo, Checked), which may name the offer
 * (OfferHeader) or confirmation (ConfirmationHeader) it is about.
 */
public class Action {

	/**
	 * Clears the reference of the actions to the offer or confirmation (their field named after its
	 * type) and saves them; a failure is logged and the next action goes on.
	 */
	public static void removeOfferOrConfirmationReferences( Document document ) {
		Application application = document.getApplication();
		Query query = Query.create( false, "Action" );
		// Only actions whose field named after the document's type links to this document are
		// changed, for instance their "OfferHeader" field for an offer.
		query.add( Query.exp( document.getType(), "=", new Value( document.createDocumentLink() ) ) );
		for( Document action : application.perform( query ) ) {
			try {
				action.setValue( document.getType(), new Value( (byte) 8 ) );
				action.save( true, false );
			} catch( Exception ex ) {
				// Logged rather than thrown, so an action that cannot be saved does not stop the
				// others.
				application.log( ex );
			}
		}
	}
}
