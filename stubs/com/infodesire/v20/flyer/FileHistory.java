// Stand-in for the host framework (com.infodesire), which can't be had: the revisions of one file of a folder.
package com.infodesire.v20.flyer;

public class FileHistory {

	private final String name;

	public FileHistory( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
