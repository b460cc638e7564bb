// Stand-in for the host framework (com.infodesire), which can't be had: the directory service of
// an application's users.
package com.infodesire.v20.access;

import com.infodesire.v20.application.Application;

public final class Directories {

	private Directories() {
	}

	/** The directory service of the application's server. */
	public static DirectoryService getInstance( Application application ) {
		return application.getComponentOfType( DirectoryService.class );
	}
}
