// Stand-in for the host framework (com.infodesire), which can't be had: what the web front end does
// after an action, e.g. load the page again.
package com.infodesire.v20.ajax;

public enum ActionReply {

	/** Loads the page again, showing what the action changed. */
	RELOAD_PAGE
}
