package de.norvovex.calendar;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.multiclient.impl.AllClients;
import com.infodesire.v20.parser.query.ParseException;

/**
 * The team calendar's configuration: one TeamCalendar2Type document a type of document shown as
 * calendar entries (Type, and the names of its Start, End, User and Check fields; Expression narrows
 * the documents, Caption names the field giving the entry's text, Color and Icon its looks).
 */
public class TeamCalendar2Config implements ApplicationComponent {

	private final Application application;

	public TeamCalendar2Config( Application application ) {
		this.application = application;
	}

	/** The text of the entry of the document: its field the config names as Caption, else its caption. */
	public String getCaption( Document document, Document typeConfig ) {
		String field = typeConfig.stringValue( "Caption" );
		// With no Caption field named, the entry shows the document's own caption.
		return J.isEmpty( field ) ? application.getCaption( document.createDocumentLink() ) : document.stringValue( field );
	}

	public static String getColor( Document typeConfig ) {
		return typeConfig.stringValue( "Color" );
	}

	/**
	 * The config of the document's type whose Expression the document meets; one without an
	 * Expression when none does; null when its type has no config.
	 */
	public Document getConfig( Document document ) {
		Document general = null;
		for( Document config : configs( document.getType() ) ) {
			String expression = config.stringValue( "Expression" );
			if( J.isEmpty( expression ) ) {
				// Only the first config without an Expression is kept as the fallback; later ones
				// are ignored.
				general = general == null ? config : general;
				continue;
			}
			try {
				// The Expression is wrapped in a query on the document's type: for type T and
				// expression E it reads "T : ( E )". The first config whose query matches wins.
				if( QueryManager.parse( document.getType() + " : ( " + expression + " )", application, false ).evaluateDocument( document ) ) {
					return config;
				}
			} catch( ParseException ex ) {
				application.log( ex );
			}
		}
		return general;
	}

	/** The first config of the type; null when there is none. */
	public Document getConfig( String type ) {
		// The order of the query's result decides which config is first.
		for( Document config : configs( type ) ) {
			return config;
		}
		return null;
	}

	/** Links of all configs, one a type of entry. */
	public ValueList getEntryTypes() {
		ValueList types = new ValueList();
		for( Document config : configs( null ) ) {
			types.add( new Value( config.createDocumentLink() ) );
		}
		return types;
	}

	public static String getIcon( Document typeConfig ) {
		return typeConfig.stringValue( "Icon" );
	}

	public static TeamCalendar2Config getInstance( Application application ) {
		return application.getComponentOfType( TeamCalendar2Config.class );
	}

	/** The configs of the type, of all types with none, kept with the clients' settings. */
	private Iterable<Document> configs( String type ) {
		Query query = Query.create( false, "TeamCalendar2Type" );
		// The configs are kept with the clients' settings and read across all clients.
		query.setDatastore( "Clients" );
		query.setClientAccess( AllClients.ALL_CLIENTS );
		// A null type reads the configs of every type.
		if( type != null ) {
			query.add( Query.exp( "Type", "=", new Value( type ) ) );
		}
		return application.perform( query );
	}
}
