// Stand-in for the host framework (com.infodesire), which can't be had: the application of a user
// working through the web front end, which can hand out files for download.
package com.infodesire.v20.gui.cgi;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.WebBasedApplication;

public class ServletApplication extends WebBasedApplication {

	public ServletApplication( Application other, User user ) {
		super( other, user );
	}

	public GuiHistoryManager getGuiHistoryManager() {
		return new GuiHistoryManager( this );
	}

	/** Where the application is reached: the ApplicationURL system property. */
	public String getServletURL() {
		return getSystemProperty( "ApplicationURL" ) + "";
	}
}
