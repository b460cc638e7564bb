// Stand-in for the host framework (com.infodesire), which can't be had: the application of a user
// working through a web front end.
package com.infodesire.v20.application;

import com.infodesire.v20.access.User;

public class WebBasedApplication extends Application {

	public WebBasedApplication( Application other, User user ) {
		super( other, user );
	}
}
