// Stand-in for the host framework (com.infodesire), which can't be had: the names of the standard
// archives a deleted document goes to.
package com.infodesire.v20.archive;

public final class StandardArchives {

	/** The datastore's default archive. */
	public static final String DEFAULT = ArchiveManagerContainer.DEFAULT;

	private StandardArchives() {
	}
}
