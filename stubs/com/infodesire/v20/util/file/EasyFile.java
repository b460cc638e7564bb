// Stand-in for the host framework (com.infodesire), which can't be had: a file given by folder, name
// and extension, each of which can be changed before it is written.
package com.infodesire.v20.util.file;

import java.io.File;

public class EasyFile {

	private File dir;
	private String name;
	private String extension;

	/** The file of the path: its folder, its name and its extension. */
	public EasyFile( File file ) {
		String fileName = file.getName();
		int dot = fileName.lastIndexOf( '.' );
		this.dir = file.getAbsoluteFile().getParentFile();
		this.name = dot < 0 ? fileName : fileName.substring( 0, dot );
		this.extension = dot < 0 ? null : fileName.substring( dot + 1 );
	}

	public EasyFile( File dir, String name, String extension ) {
		this.dir = dir;
		this.name = name;
		this.extension = extension;
	}

	public File getFile() {
		return new File( dir, getFileName() );
	}

	/** The name with its extension. */
	public String getFileName() {
		return extension == null ? name : name + "." + extension;
	}

	public void setDir( File dir ) {
		this.dir = dir;
	}

	public void setExtension( String extension ) {
		this.extension = extension;
	}
}
