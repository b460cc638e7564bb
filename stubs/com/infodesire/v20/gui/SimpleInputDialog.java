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
}
