// Stand-in for the host framework (com.infodesire), which can't be had: the clients (tenants) of the
// application, by id.
package com.infodesire.v20.multiclient;

import com.infodesire.v20.application.components.ApplicationComponent;

public class Clients implements ApplicationComponent {

	/** The client of the id. */
	public Client get( String id ) {
		return new Client( id );
	}
}
