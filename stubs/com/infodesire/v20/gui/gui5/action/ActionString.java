// Stand-in for the host framework (com.infodesire), which can't be had: the text of a front-end
// action, e.g. opening a document.
package com.infodesire.v20.gui.gui5.action;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.gui5.Gui5Ref;

import java.util.Map;

public final class ActionString {

	private ActionString() {
	}

	/** The action opening the linked document. */
	public static String open( DocumentLink link ) {
		return "open:" + link;
	}

	/** The action opening the view of the reference. */
	public static String open( Gui5Ref ref ) {
		return "open:" + ref;
	}

	/** The action running the command on the view of the reference (its performAction). */
	public static String viewAction( Gui5Ref ref, String command ) {
		return "view:" + ref + ":" + command;
	}

	/** The action running the command with the arguments, written name=value joined by '&', on the view. */
	public static String viewAction( Gui5Ref ref, String command, Map<String, Value> arguments ) {
		StringBuilder action = new StringBuilder( viewAction( ref, command ) );
		char separator = '?';
		for( Map.Entry<String, Value> argument : arguments.entrySet() ) {
			Value value = argument.getValue();
			action.append( separator ).append( argument.getKey() ).append( '=' )
				.append( value == null || value.isNull() ? "" : value.stringValue() );
			separator = '&';
		}
		return action.toString();
	}
}
