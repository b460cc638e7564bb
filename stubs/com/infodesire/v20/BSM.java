// Stand-in for the host framework (com.infodesire), which can't be had: the host's shortcuts.
package com.infodesire.v20;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.locale.LocalizedString;

public final class BSM {

	private BSM() {
	}

	/** Offers the file to the user for download. */
	public static void download( com.infodesire.v20.application.Application application, java.io.File file ) {
		com.infodesire.v20.util.DownloadableFileset fileset = new com.infodesire.v20.util.DownloadableFileset( file.getParent() + "/", application, false );
		fileset.add( file.getName() );
		application.show( new com.infodesire.v20.util.FilesetView( application, file.getName(), fileset, "_new" ) );
	}

	/** Reports a fatal error to the host's log. */
	public static void fatal( Throwable throwable, String message ) {
		BsmLogger.logger.fatal( message, throwable );
	}

	/** Saves the document; a failure is logged, not thrown. */
	public static void saveQuietly( Document document, boolean force ) {
		try {
			document.save( force );
		} catch( DatastoreException | ApplicationException ex ) {
			document.getApplication().log( ex );
		}
	}

	/** The text of the key in the table, shown in the user's language. */
	public static LocalizedString local( String table, String key ) {
		return new LocalizedString( table, key );
	}

	/** The name of the thing, shown in the user's language. */
	public static LocalizedString name( String name ) {
		return new LocalizedString( "Name", name );
	}
}
