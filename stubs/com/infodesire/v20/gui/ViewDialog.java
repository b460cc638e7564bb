// Stand-in for the host framework (com.infodesire), which can't be had: a message dialog of a view
// (type 1 information, 2 error, 4 question), with the action its answer fires and the options.
package com.infodesire.v20.gui;

import com.infodesire.v20.action.SimpleCallback;
import com.infodesire.v20.application.Application;

public class ViewDialog {

	private final byte type;
	private final String message;
	private final String action;
	/** The option values; with the picked one's index the host hands back the user's choice. */
	public final String[] options;
	private int index = -1;
	private com.infodesire.v20.document.Value value;
	private SimpleCallback yes;
	private SimpleCallback no;

	public ViewDialog( byte type, String message, String action ) {
		this( type, message, action, null, null );
	}

	/** As ViewDialog( type, message, action, options, captions ); whether the choice may be left empty is the host's display. */
	public ViewDialog( byte type, String message, String action, String[] options, String[] captions, boolean mayBeEmpty ) {
		this( type, message, action, options, captions );
	}

	/** A dialog asking the user for a value (type 5), the value given first; with hidden, entered as a password. */
	public ViewDialog( String message, String action, com.infodesire.v20.document.Value value, boolean hidden ) {
		this( (byte) 5, message, action );
		this.value = value;
	}

	public ViewDialog( byte type, String message, String action, String[] options, String[] captions ) {
		this.type = type;
		this.message = message;
		this.action = action;
		this.options = options;
	}

	/** The user's answer: runs the callback of the option picked, if it has one. */
	public void answer( boolean confirmed ) {
		SimpleCallback callback = confirmed ? yes : no;
		if( callback != null ) {
			callback.callback( confirmed ? options[0] : options[1] );
		}
	}

	/** Picks the option: its index is the one the host hands back; -1 for one the dialog does not offer. */
	void pick( String option ) {
		index = options == null ? -1 : java.util.Arrays.asList( options ).indexOf( option );
	}

	/** A question with a confirming and a cancelling option, each running its callback when picked. */
	public static ViewDialog pleaseConfirm( String message, String confirmCaption, String cancelCaption,
		SimpleCallback confirm, SimpleCallback cancel ) {
		ViewDialog dialog = new ViewDialog( (byte) 4, message, null, yesNoOptions(),
			new String[] { confirmCaption, cancelCaption } );
		dialog.yes = confirm;
		dialog.no = cancel;
		return dialog;
	}

	public static String[] yesNoCaptions( Application application ) {
		return new String[] { application.getCaption( "System", "Yes" ), application.getCaption( "System", "No" ) };
	}

	public static String[] yesNoOptions() {
		return new String[] { "Yes", "No" };
	}

	public String getAction() {
		return action;
	}

	/** The index of the option the user picked; -1 while none is. */
	public int getIndex() {
		return index;
	}

	public String getMessage() {
		return message;
	}

	public String[] getOptions() {
		return options;
	}

	/** The value of an input dialog, as the user leaves it. */
	public com.infodesire.v20.document.Value getValue() {
		return value;
	}

	public byte getType() {
		return type;
	}

	/** The value the user enters into an input dialog. */
	public void setValue( com.infodesire.v20.document.Value value ) {
		this.value = value;
	}

	@Override
	public String toString() {
		return message;
	}
}
