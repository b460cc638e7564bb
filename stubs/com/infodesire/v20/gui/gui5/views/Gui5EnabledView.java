// Stand-in for the host framework (com.infodesire), which can't be had: a view the web front end
// shows.
package com.infodesire.v20.gui.gui5.views;

public interface Gui5EnabledView {

	/** The document the view shows. */
	com.infodesire.v20.document.Document getDocument();

	/** The names of the fields the view shows. */
	java.util.List<String> getFieldNames();

	/** The property of the name of the view's field; null when it has none. */
	com.infodesire.v20.document.Value getFieldProperty( String field, String name );

	/** The value the view shows in its field. */
	com.infodesire.v20.document.Value getFieldValue( String field );

	/** The reference the front end addresses the view by. */
	com.infodesire.v20.gui.gui5.Gui5Ref getRef();

	/** Whether the view has the field. */
	boolean hasField( String field );

	/** Whether the user may edit the field. */
	boolean isFieldEnabled( String field );

	/** Shows the document, in place of the one shown. */
	void setDocument( com.infodesire.v20.document.Document document );

	/** Shows the value in the view's field. */
	void setFieldValue( String field, com.infodesire.v20.document.Value value );
}
