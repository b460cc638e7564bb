// Stand-in for the host framework (com.infodesire), which can't be had: the field flyers of a view, the
// info of its document's archive folder it shows beside the document's fields.
package com.infodesire.v20.flyer;

import com.infodesire.v20.gui.View;

public final class FieldFlyerUtils {

	private FieldFlyerUtils() {
	}

	/**
	 * Reads the archive folder of the view's document anew and puts the number of its files into the
	 * view (as its data "FlyerFolderInfo"), which is then redisplayed.
	 */
	public static void setFlyerFolderInfo( View view ) throws Exception {
		Folder folder = new Flyer().getFolder( view.getDocument() );
		view.putData( "FlyerFolderInfo", folder.getFiles().length );
		view.redisplay();
	}
}
