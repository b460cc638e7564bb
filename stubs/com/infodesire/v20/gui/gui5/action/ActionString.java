// Stand-in for the host framework (com.infodesire), which can't be had: the text of a front-end
// action, e.g. opening a document.
package com.infodesire.v20.gui.gui5.action;

import com.infodesire.v20.document.DocumentLink;

public final class ActionString {

	private ActionString() {
	}

	/** The action opening the linked document. */
	public static String open( DocumentLink link ) {
		return "open:" + link;
	}
}
