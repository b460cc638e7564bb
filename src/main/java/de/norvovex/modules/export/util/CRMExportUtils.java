package de.norvovex.modules.export.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The export to the CRM: documents changed since their last export carry the time of the change
 * (LastChangeCRM).
 */
public class CRMExportUtils {

	/** Marks the project and its offers and confirmations as changed now, where they keep the time. */
	public static void markDocumentsAsChanged( Document project, Application application ) {
		// One time for all, so the project and its documents carry the same LastChangeCRM.
		Value now = new Value( application.getLocalTime().now() );
		// The project is only set here, not saved, unlike its offers and confirmations below.
		if( project.hasValue( "LastChangeCRM" ) ) {
			project.setValue( "LastChangeCRM", now );
		}
		for( String type : new String[] { "OfferHeader", "ConfirmationHeader" } ) {
			Query query = Query.create( false, type );
			query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
			for( Document document : application.performQuery( query ) ) {
				if( document.hasValue( "LastChangeCRM" ) ) {
					document.setValue( "LastChangeCRM", now );
					// Saved quietly, so each offer and confirmation takes the time without calling
					// its listeners.
					document.saveQuietly();
				}
			}
		}
	}
}
