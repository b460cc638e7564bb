// Stand-in for the host framework (com.infodesire), which can't be had: the configuration documents
// of the clients, kept like the server's.
package com.infodesire.v20.application.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;

public class ClientsDatastore extends ConfigDatastore {

	public ClientsDatastore( Application application ) {
		super( application );
	}
}
