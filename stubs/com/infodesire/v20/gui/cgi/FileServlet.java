// Stand-in for the host framework (com.infodesire), which can't be had: the servlet that hands out files.
package com.infodesire.v20.gui.cgi;

import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.util.FileUtils;

public final class FileServlet {

	private FileServlet() {
	}

	/** The link under which the servlet hands out the file of the name from the installation's "charts" folder. */
	public static String getChartDownloadPath( WebBasedApplication application, String name ) {
		return FileUtils.getUrlBase( application, true ) + "?f=charts/" + name;
	}
}
