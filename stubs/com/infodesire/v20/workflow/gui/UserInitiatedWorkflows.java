// Stand-in for the host framework (com.infodesire), which can't be had: the workflows a user may
// start, offered in a view.
package com.infodesire.v20.workflow.gui;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

public final class UserInitiatedWorkflows {

	private UserInitiatedWorkflows() {
	}

	/** Shows the view of the workflows the user may start; its document names the user ("Login"). */
	public static void show( Application application, User user ) {
		Document document = new Document( application, "UserInitiatedWorkflows" );
		document.setValue( "Login", user.getLogin() );
		View view = new View( application );
		view.setDocument( document );
		application.show( view );
	}
}
