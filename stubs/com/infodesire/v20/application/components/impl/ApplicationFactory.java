// Stand-in for the host framework (com.infodesire), which can't be had: opens the application a user
// works in, on the server's components and datastore.
package com.infodesire.v20.application.components.impl;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;

public class ApplicationFactory {

	private final Application application;

	public ApplicationFactory( Application application ) {
		this.application = application;
	}

	public Application create( User user ) {
		return new Application( application, user );
	}
}
