// Stand-in for the host framework (com.infodesire), which can't be had: the page a chart formats
// itself into, its parts (texts, spaces, tables, images) in order, written as a text file a line a
// part.
package com.infodesire.v20.chart;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DocumentWriter {

	/** An empty line between parts. */
	public static class Space {

		@Override
		public String toString() {
			return "";
		}
	}

	private final List<Object> parts = new ArrayList<>();

	public void add( Object part ) {
		parts.add( part );
	}

	/** Writes the parts, each as its text on its own line(s), to the file. */
	public void write( File file ) throws IOException {
		StringBuilder text = new StringBuilder();
		for( Object part : parts ) {
			text.append( part ).append( '\n' );
		}
		file.getParentFile().mkdirs();
		Files.writeString( file.toPath(), text.toString(), StandardCharsets.UTF_8 );
	}
}
