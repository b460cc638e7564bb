// Stand-in for the host framework (com.infodesire), which can't be had: an application that fits
// links to its web front end.
package com.infodesire.v20.gui.cgi.html;

public interface URLRewriter {

	/** The link as the front end serves it. */
	String rewrite( String url );
}
