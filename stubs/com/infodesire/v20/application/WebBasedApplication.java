// Stand-in for the host framework (com.infodesire), which can't be had: the application of a user
// working through a web front end.
package com.infodesire.v20.application;

import com.infodesire.v20.access.User;
import com.infodesire.v20.gui.cgi.html.URLRewriter;

public class WebBasedApplication extends Application implements URLRewriter {

	public WebBasedApplication( Application other, User user ) {
		super( other, user );
	}

	/** The stand-in serves links without a session part, so they stay as they are. */
	@Override
	public String rewrite( String url ) {
		return url;
	}
}
