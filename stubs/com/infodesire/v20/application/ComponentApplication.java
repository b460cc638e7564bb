// Stand-in for the host framework (com.infodesire), which can't be had: the application a server
// component works in for a client, outside a user's session. The stand-in serves one client: it
// shares the booted server's components and datastore.
package com.infodesire.v20.application;

public class ComponentApplication extends Application {

	public ComponentApplication( String clientId ) {
		super( Server.getServer().getApplication(), null );
	}
}
