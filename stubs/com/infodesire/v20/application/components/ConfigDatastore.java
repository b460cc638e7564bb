// Stand-in for the host framework (com.infodesire), which can't be had: the configuration documents,
// one a realm and name, kept in memory. A configuration not stored yet is an empty document, so its
// readers fall back to their defaults.
package com.infodesire.v20.application.components;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigDatastore implements ServerComponent {

	private final Application application;
	private final Map<String, Document> documents = new ConcurrentHashMap<>();

	public ConfigDatastore( Application application ) {
		this.application = application;
	}

	public static ConfigDatastore getInstance() {
		return Server.getServer().getComponentOfType( ConfigDatastore.class );
	}

	/** The configuration datastore of the application. */
	public static ConfigDatastore getInstance( Application application ) {
		return application.getComponentOfType( ConfigDatastore.class );
	}

	public boolean actionsActivated() {
		return application.getDefaultDatastore().actionsActivated();
	}

	/** Switches the listeners off or on while configurations are saved; they are saved in the datastore. */
	public void activateActions( boolean active ) {
		application.getDefaultDatastore().activateActions( active );
	}

	public Document getConfigDocument( String realm, String name ) {
		return documents.computeIfAbsent( realm + "_" + name, type -> new Document( application, type ) );
	}

	/**
	 * The held configuration documents of the query's template (their realm) that meet its conditions;
	 * a document without a "Name" field is read under the name it is held by.
	 */
	public com.infodesire.v20.document.CollectionDocument query( com.infodesire.v20.datastore.Query query ) {
		com.infodesire.v20.document.CollectionDocument result = new com.infodesire.v20.document.CollectionDocument( application );
		String prefix = query.getDocumentType() + "_";
		for( Map.Entry<String, Document> held : documents.entrySet() ) {
			if( held.getKey().startsWith( prefix ) ) {
				Document named = new Document( held.getValue(), true, true );
				if( !named.hasValue( "Name" ) ) {
					named.setValue( "Name", held.getKey().substring( prefix.length() ) );
				}
				if( query.evaluateDocument( named ) ) {
					result.addDocument( held.getValue() );
				}
			}
		}
		return result;
	}

	public static Document readConfigDocument( String realm, String name ) {
		return getInstance().getConfigDocument( realm, name );
	}
}
