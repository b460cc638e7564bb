// Stand-in for the host framework (com.infodesire), which can't be had: a view offering files for
// download.
package com.infodesire.v20.util;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

public class FilesetView extends View {

	private final DownloadableFileset files;

	public FilesetView( ServletApplication application, String caption, DownloadableFileset files, String target ) {
		super( application );
		this.files = files;
		setCaption( caption );
	}

	public FilesetView( com.infodesire.v20.application.Application application, String caption, DownloadableFileset files, String target ) {
		super( application );
		this.files = files;
		setCaption( caption );
	}

	public DownloadableFileset getFiles() {
		return files;
	}
}
