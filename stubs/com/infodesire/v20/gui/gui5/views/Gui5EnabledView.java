// Stand-in for the host framework (com.infodesire), which can't be had: a view the web front end
// shows.
package com.infodesire.v20.gui.gui5.views;

public interface Gui5EnabledView {

	/** The document the view shows. */
	com.infodesire.v20.document.Document getDocument();

	/** Shows the value in the view's field. */
	void setFieldValue( String field, com.infodesire.v20.document.Value value );
}
