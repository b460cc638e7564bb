// Stand-in for the host framework (com.infodesire), which can't be had: the character encodings files are written in.
package com.infodesire.v20.application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class Encodings {

	public static final String UTF_8 = "UTF-8";

	private Encodings() {
	}

	/** A writer of the file (created or overwritten) in the encoding. */
	public static Writer createWriter( File file, String encoding ) throws IOException {
		return new OutputStreamWriter( new FileOutputStream( file ), encoding );
	}
}
