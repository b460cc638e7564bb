// Stand-in for the host framework (com.infodesire), which can't be had: the archives of deleted
// documents. The stand-in keeps no archive, so no document is ever being restored from one.
package com.infodesire.v20.archive;

import com.infodesire.v20.document.Document;

public class ArchiveManager {

	/** Whether the document is being restored from an archive. */
	public static boolean isRestoring( Document document ) {
		return false;
	}
}
