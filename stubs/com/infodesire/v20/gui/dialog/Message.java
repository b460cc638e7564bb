// Stand-in for the host framework (com.infodesire), which can't be had: a dialog telling the user a
// message, without an answer to give.
package com.infodesire.v20.gui.dialog;

import com.infodesire.v20.gui.ViewDialog;

public class Message extends ViewDialog {

	public Message( String message ) {
		super( (byte) 1, message, null );
	}
}
