// Stand-in for the host framework (com.infodesire), which can't be had: one stored revision of a file.
package com.infodesire.v20.flyer;

public class FileRevision {

	private final int number;
	private final long size;
	private final String comment;
	private final String author;

	public FileRevision( int number, long size, String comment, String author ) {
		this.number = number;
		this.size = size;
		this.comment = comment;
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public String getComment() {
		return comment;
	}

	public int getNumber() {
		return number;
	}

	public long getSize() {
		return size;
	}
}
