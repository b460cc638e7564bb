// Stand-in for the host framework (com.infodesire), which can't be had: the navigator beside the
// views. Showing a collection in it opens a list view of the linked documents, recorded as shown;
// what the user takes from it goes to the paste target the view keeps as "PasteTarget".
package com.infodesire.v20.document.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

public class NavigatorMenuPlugin {

	private final Application application;

	public NavigatorMenuPlugin( Application application ) {
		this.application = application;
	}

	/** Shows the linked documents under the caption beside the view. */
	public void showCollection( View view, String caption, Object pasteTarget, ValueList collection ) {
		View list = new View( application );
		list.setDocument( new CollectionDocument( application, caption, collection ) );
		list.setCaption( caption );
		list.putData( "PasteTarget", pasteTarget );
		application.showView( list );
	}
}
