// Stand-in for the host framework (com.infodesire), which can't be had: the clients of the
// installation. This installation runs without multi-client mode and holds the standard client "0".
package com.infodesire.v20.multiclient;

import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ServerComponent;

import java.util.Collections;
import java.util.List;

public class ClientManager implements ServerComponent {

	private final Client standardClient = new Client( "0" );

	/** The client of the id, null when there is none. */
	public Client get( String id ) {
		return standardClient.getId().equals( id ) ? standardClient : null;
	}

	/** The client manager of the booted server. */
	public static ClientManager getInstance() {
		return Server.getServer().getComponentOfType( ClientManager.class );
	}

	public List<Client> getClients() {
		return Collections.singletonList( standardClient );
	}

	public boolean getMultiClientEnabled() {
		return false;
	}
}
