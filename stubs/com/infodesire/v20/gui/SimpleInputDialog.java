// Stand-in for the host framework (com.infodesire), which can't be had: a dialog asking the user for
// the values of a small document. It is a view of that document whose actions (OK, Cancel) go to
// the given listener; shown, it is recorded, not drawn.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;

public class SimpleInputDialog extends View {

	public SimpleInputDialog( String text, Document data, ExtendedActionListener listener ) {
		super( data.getApplication() );
		setCaption( text );
		setDocument( data );
		setActionListener( listener );
	}

	/**
	 * A dialog with the focus in the field whose OK and Cancel buttons send the commands of its
	 * name, name + "OK" and name + "Cancel".
	 */
	public SimpleInputDialog( String text, Document data, ExtendedActionListener listener, String focus, String name ) {
		this( text, data, listener );
		setName( name );
	}
}
