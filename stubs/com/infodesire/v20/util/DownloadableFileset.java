// Stand-in for the host framework (com.infodesire), which can't be had: files of a served folder
// ("$invoices/") offered to the user for download.
package com.infodesire.v20.util;

import com.infodesire.v20.gui.cgi.ServletApplication;

import java.util.ArrayList;
import java.util.List;

public class DownloadableFileset {

	private final String folder;
	private final List<String> files = new ArrayList<>();

	public DownloadableFileset( String folder, ServletApplication application, boolean zipped ) {
		this.folder = folder;
	}

	public DownloadableFileset( String folder, com.infodesire.v20.application.Application application, boolean zipped ) {
		this.folder = folder;
	}

	public void add( String file ) {
		files.add( file );
	}

	/** The files offered, each with its folder. */
	public List<String> getFiles() {
		List<String> paths = new ArrayList<>();
		for( String file : files ) {
			paths.add( folder + file );
		}
		return paths;
	}
}
