// Stand-in for the host framework (com.infodesire), which can't be had: the archives of deleted
// documents. The stand-in keeps no archive, so no document is ever being restored from one.
package com.infodesire.v20.archive;

import com.infodesire.v20.document.Document;

public class ArchiveManager {

	/**
	 * The archive the document being deleted goes to; the stand-in keeps no archive, so deleted
	 * documents are shredded.
	 */
	public static String getDeletingArchive( Document document ) {
		return "Shredder";
	}

	/** The archive's name; the stand-in's one archive is the default. */
	public String getName() {
		return ArchiveManagerContainer.DEFAULT;
	}

	/** Whether the document is being deleted, in the transaction of the current request. */
	public static boolean isDeleting( Document document ) {
		return document.getApplication().currentTransaction().getDeleting( document );
	}

	/** Whether the document is being restored from an archive. */
	public static boolean isRestoring( Document document ) {
		return false;
	}
}
