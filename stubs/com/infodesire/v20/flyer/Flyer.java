// Stand-in for the host framework (com.infodesire), which can't be had: the document archive module.
// A document's folder is the directory <type>_<id> below the setting flyer.dir (default: flyer in
// the temp directory); adding a file to it tells the document's template listener FlyerFilesChanged.
package com.infodesire.v20.flyer;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.User;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.flyer2.base.FlyerReply;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Flyer {

	/** The folder of the document, created when missing. */
	public Folder getFolder( Document document ) throws AccessException, DatastoreException {
		File base = new File( System.getProperty( "flyer.dir", new File( System.getProperty( "java.io.tmpdir" ), "flyer" ).getPath() ) );
		File directory = new File( base, document.getType() + "_" + document.createDocumentLink().getId() );
		directory.mkdirs();
		return new Folder( directory ) {
			@Override
			public synchronized FlyerReply addFile( String name, InputStream content, User user, String comment ) throws IOException {
				FlyerReply reply = super.addFile( name, content, user, comment );
				try {
					document.getApplication().fireTemplateEvent( document, "FlyerFilesChanged" );
				} catch( DatastoreException ex ) {
					throw new IOException( ex );
				}
				return reply;
			}
		};
	}
}
