// Stand-in for the host framework (com.infodesire), which can't be had: the outcome of a document
// archive call: a folder, file and revision, or an error message.
package com.infodesire.v20.flyer2.base;

import com.infodesire.v20.flyer.FileHistory;
import com.infodesire.v20.flyer.FileRevision;
import com.infodesire.v20.flyer.Folder;

public class FlyerReply {

	private final Folder folder;
	private final FileHistory fileHistory;
	private final FileRevision fileRevision;
	private final String message;

	public FlyerReply( Folder folder, FileHistory fileHistory, FileRevision fileRevision ) {
		this.folder = folder;
		this.fileHistory = fileHistory;
		this.fileRevision = fileRevision;
		this.message = null;
	}

	public FlyerReply( String message ) {
		this.folder = null;
		this.fileHistory = null;
		this.fileRevision = null;
		this.message = message;
	}

	public FileHistory getFileHistory() {
		return fileHistory;
	}

	public FileRevision getFileRevision() {
		return fileRevision;
	}

	public Folder getFolder() {
		return folder;
	}

	public String getMessage() {
		return message;
	}

	public boolean isOk() {
		return message == null;
	}
}
