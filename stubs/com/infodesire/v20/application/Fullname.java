// Stand-in for the host framework (com.infodesire), which can't be had: full paths of the
// installation's files.
package com.infodesire.v20.application;

import java.io.File;

public final class Fullname {

	private Fullname() {
	}

	/** The absolute path of the path, taken from the installation's (working) directory; no path (null) is that directory. */
	public static String fullname( String path ) {
		return new File( path == null ? "" : path ).getAbsolutePath();
	}
}
