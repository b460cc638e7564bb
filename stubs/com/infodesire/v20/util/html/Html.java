// Stand-in for the host framework (com.infodesire), which can't be had: HTML helpers.
package com.infodesire.v20.util.html;

public class Html {

	/** Joins a base URL and a path with exactly one slash. */
	public static String url( String base, String path ) {
		return base.replaceAll( "/+$", "" ) + "/" + path.replaceAll( "^/+", "" );
	}
}
