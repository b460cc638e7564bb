package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * Manages the cost types; registered at the start.
 */
public class CostManager implements ServerComponent {

	/** The cost manager the server holds. */
	public static CostManager getInstance() {
		// Looked up on the server at each call rather than held. The server must have the
		// component registered.
		return Server.getServer().getComponentOfType( CostManager.class );
	}

	/** The cost type of project costs ("Projektkosten"); null while there is none. */
	public DocumentLink getProjectCost( Application application ) {
		return getCost( application, "Projektkosten" );
	}

	/** The cost type of travel costs ("Reisekosten"); null while there is none. */
	public DocumentLink getTravelCost( Application application ) {
		return getCost( application, "Reisekosten" );
	}

	/** The cost type of various expenses ("Sonstige Ausgaben"); null while there is none. */
	public DocumentLink getVariousCost( Application application ) {
		return getCost( application, "Sonstige Ausgaben" );
	}

	/** The cost type of the name (its Cost); null while there is none. */
	private static DocumentLink getCost( Application application, String name ) {
		// Cost types are found by their German Cost name. If that name is changed in the data, the
		// getter answers null.
		Query query = Query.create( false, "Cost" );
		query.add( Query.exp( "Cost", "=", new Value( name ) ) );
		CollectionDocument costs = application.performQuery( query );
		// With several of the same name, the first one the query answers is taken.
		return costs.getDocumentCount() == 0 ? null : costs.getDocumentLink( 0 );
	}
}
