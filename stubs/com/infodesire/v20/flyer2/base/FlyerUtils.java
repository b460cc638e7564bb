// Stand-in for the host framework (com.infodesire), which can't be had: document archive access.
// The folders lie below the directory of the setting flyer.dir (default: flyer in the temp directory).
package com.infodesire.v20.flyer2.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.flyer.Folder;

import java.io.File;

public class FlyerUtils {

	/** The folder of the id; the stand-in grants every access to an existing folder. */
	public static FlyerReply getFolder( Application application, String id, byte access ) {
		File base = new File( System.getProperty( "flyer.dir", new File( System.getProperty( "java.io.tmpdir" ), "flyer" ).getPath() ) );
		File directory = new File( base, new File( id ).getName() );
		return directory.isDirectory() ? new FlyerReply( new Folder( directory ), null, null )
			: new FlyerReply( "Folder not found: " + id );
	}
}
