// Stand-in for the host framework (com.infodesire), which can't be had: the archives a deleted
// document is handed to. The stand-in keeps no archive; DEFAULT names the configured ones.
package com.infodesire.v20.archive;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

public class ArchiveManagerContainer {

	/** The name that stands for the datastore's default archive. */
	public static final String DEFAULT = "Default";

	/** The archive document the link names; the stand-in keeps no archive, so there is none. */
	public Document getArchiveDocument( String clientId, DocumentLink link, Application application ) throws DataNotFoundException {
		throw new DataNotFoundException( "No archive document: " + link );
	}

	/** The datastore the named archive keeps its documents in: the default datastore here. */
	public String getDatastoreNameForArchiveName( String name ) {
		return "Default";
	}

	/** The default archive of the datastore. */
	public ArchiveManager getDefault( String datastoreName ) {
		return new ArchiveManager();
	}

	/** The application's archives. */
	public static ArchiveManagerContainer getInstance( Application application ) {
		return application.getComponentOfType( ArchiveManagerContainer.class );
	}
}
