// Stand-in for the host framework (com.infodesire), which can't be had: the application of the web
// front end. The stand-in's application is one (its gui5() answers true).
package com.infodesire.v20.gui.gui5;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.protocol.Reply;

public interface Gui5Application {

	/** What the front end is sent for the request being handled. */
	Reply getCurrentTransaction();

	/** The view the reference addresses; with create one is opened when none is. */
	com.infodesire.v20.gui.gui5.views.Gui5EnabledView getView( Gui5Ref ref, boolean create );

	/** The dock of the views the user opened. */
	Dock getDock();

	/** Shows the list of documents to the user, sent with the reply; the third argument is the host's. */
	void showListDocument( Reply reply, com.infodesire.v20.document.CollectionDocument list, Object options );

	/** Has the front end read the choices of the view's field anew. */
	void updateDropdown( View view, String field );
}
