// Stand-in for the host framework (com.infodesire), which can't be had: the archives a deleted
// document is handed to. The stand-in keeps no archive; DEFAULT names the configured ones.
package com.infodesire.v20.archive;

public class ArchiveManagerContainer {

	public static final ArchiveManagerContainer DEFAULT = new ArchiveManagerContainer();
}
