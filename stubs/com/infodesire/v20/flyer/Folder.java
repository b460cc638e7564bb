// Stand-in for the host framework (com.infodesire), which can't be had: a folder of the document
// archive, kept as a directory; each file is a subdirectory holding its revisions 1, 2, ...
package com.infodesire.v20.flyer;

import com.infodesire.v20.access.User;
import com.infodesire.v20.flyer2.base.FlyerReply;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class Folder {

	private final File directory;

	public Folder( File directory ) {
		this.directory = directory;
	}

	/** The files of the folder, each with its revisions. */
	public FileHistory[] getFiles() {
		File[] histories = directory.listFiles( File::isDirectory );
		FileHistory[] files = new FileHistory[histories == null ? 0 : histories.length];
		for( int i = 0; i < files.length; i++ ) {
			files[i] = new FileHistory( histories[i].getName() );
		}
		return files;
	}

	/** Stores the content as the next revision of the file of that name. */
	public synchronized FlyerReply addFile( String name, InputStream content, User user, String comment ) throws IOException {
		File history = new File( directory, new File( name ).getName() );
		history.mkdirs();
		int number = 1;
		while( new File( history, String.valueOf( number ) ).exists() ) {
			number++;
		}
		File revision = new File( history, String.valueOf( number ) );
		Files.copy( content, revision.toPath() );
		return new FlyerReply( this, new FileHistory( history.getName() ),
			new FileRevision( number, revision.length(), comment, user == null ? null : user.getLogin() ) );
	}
}
