// Stand-in for the host framework (com.infodesire), which can't be had: a folder of the document
// archive, kept as a directory; each file is a subdirectory holding its revisions 1, 2, ...
package com.infodesire.v20.flyer;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.flyer2.LockException;
import com.infodesire.v20.flyer2.QuotaException;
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

	/**
	 * The subfolder of the name, kept beside the folder's files (in <folder>.folders); with create it
	 * is made when missing, else null when missing. The stand-in's folders have no quota and no
	 * locks: neither exception is thrown.
	 */
	public Folder getFolder( String name, boolean create ) throws ApplicationException, LockException, QuotaException {
		File sub = new File( directory.getPath() + ".folders", new File( name ).getName() );
		if( !sub.isDirectory() && !create ) {
			return null;
		}
		sub.mkdirs();
		return new Folder( sub );
	}

	/** The subfolders of the folder; the flag is the host's and changes nothing here. */
	public Folder[] getFolders( boolean flag ) {
		File[] subs = new File( directory.getPath() + ".folders" ).listFiles( File::isDirectory );
		Folder[] folders = new Folder[subs == null ? 0 : subs.length];
		for( int i = 0; i < folders.length; i++ ) {
			folders[i] = new Folder( subs[i] );
		}
		return folders;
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
