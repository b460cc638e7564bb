// Stand-in for the host framework (com.infodesire), which can't be had: a dialog telling the user a
// message, without an answer to give.
package com.infodesire.v20.gui.dialog;

import com.infodesire.v20.gui.ViewDialog;

public class Message extends ViewDialog {

	/** A message of the severity: an error as an error dialog, else as an information. */
	public Message( com.infodesire.v20.ajax.Severity severity, com.infodesire.v20.locale.LocalizeableObject message ) {
		super( (byte) ( severity == com.infodesire.v20.ajax.Severity.Error ? 2 : 1 ), message.toString(), null );
	}

	public Message( String message ) {
		super( (byte) 1, message, null );
	}
}
