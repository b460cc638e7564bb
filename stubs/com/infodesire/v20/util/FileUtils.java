// Stand-in for the host framework (com.infodesire), which can't be had: file helpers.
package com.infodesire.v20.util;

import com.infodesire.v20.application.Application;

public final class FileUtils {

	private FileUtils() {
	}

	/** The URL of the servlet that hands out files ("?f=$folder/name"), relative or absolute. */
	public static String getUrlBase( Application application, boolean relative ) {
		return relative ? "FileServlet" : System.getProperty( "bsm.urlBase", "http://localhost:8080" ) + "/FileServlet";
	}
}
