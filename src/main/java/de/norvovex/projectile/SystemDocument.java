package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * The installation's one "System" document, holding system wide state such as the step the
 * automatic update has reached.
 */
public class SystemDocument {

	/**
	 * How texts are displayed and printed, the system document's "DisplayOption": "RTF" (the
	 * default, as the print templates are) or "HTML".
	 */
	public String getDisplayOption() {
		// Loaded anew on each call from the server's application.
		Document system = loadDocument( Server.getServer().getApplication() );
		return system.has( "DisplayOption" ) && !system.getValue( "DisplayOption" ).isNull() ? system.stringValue( "DisplayOption" ) : "RTF";
	}

	/** Whether working times (presences, absences) are tracked: the system document's "OptionWorkTime". */
	public boolean getOptionWorkTime() {
		Document system = loadDocument( Server.getServer().getApplication() );
		return system.has( "OptionWorkTime" ) && !system.getValue( "OptionWorkTime" ).isNull() && system.booleanValue( "OptionWorkTime" );
	}

	/**
	 * Whether a travel is billed as one block line (the system document's "TravelOption" set)
	 * rather than item by item with its drives and receipts on lines of their own.
	 */
	public boolean getTravelOption() {
		Document system = loadDocument( Server.getServer().getApplication() );
		// A null value counts as not set.
		return !system.getValue( "TravelOption" ).isNull() && system.booleanValue( "TravelOption" );
	}

	/**
	 * The stored system document; a new, not yet stored one while there is none.
	 */
	public Document loadDocument( Application application ) {
		CollectionDocument systems = application.performQuery( Query.create( false, "System" ) );
		// Of several System documents only the first counts. The new one is not stored here, so
		// its options read as their defaults.
		return systems.getDocumentCount() > 0 ? systems.getDocument( 0 ) : new Document( application, "System" );
	}
}
