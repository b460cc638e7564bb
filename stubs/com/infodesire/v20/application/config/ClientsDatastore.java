// Stand-in for the host framework (com.infodesire), which can't be had: the configuration documents
// of the clients, kept like the server's.
package com.infodesire.v20.application.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.multiclient.Client;

public class ClientsDatastore extends ConfigDatastore {

	private final java.util.Set<String> initialized = java.util.concurrent.ConcurrentHashMap.newKeySet();

	public ClientsDatastore( Application application ) {
		super( application );
	}

	/** The configuration document of the client; the stand-in serves one client, whose are the server's. */
	public Document getConfigDocument( String clientId, String realm, String name ) {
		return getConfigDocument( realm, name );
	}

	/** The clients' configuration documents of the application. */
	public static ClientsDatastore getInstance( Application application ) {
		return application.getComponentOfType( ClientsDatastore.class );
	}

	/** Records the client as set up from the template client and logs it; the stand-in's clients share one set of documents. */
	public void initialize( Client client, Client template, MemoryLog log ) {
		initialized.add( client.getId() );
		log.info( new LocalizedString( "Client", "Client $0 initialized from client $1", client.getId(), template.getId() ) );
	}

	/** Whether the client has its configuration documents: the standard client, or one initialized. */
	public boolean isInitializedForClient( Client client, boolean forLogin ) {
		return client.isStandardClient() || initialized.contains( client.getId() );
	}
}
