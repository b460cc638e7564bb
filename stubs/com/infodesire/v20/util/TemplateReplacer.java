// Stand-in for the host framework (com.infodesire), which can't be had: fills a text template (RTF)
// read from a file. Each placeholder $Name$ is replaced by its value; print writes the filled text.
package com.infodesire.v20.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TemplateReplacer {

	private String text;

	public TemplateReplacer( String templateFile ) {
		try {
			text = new String( Files.readAllBytes( Path.of( templateFile ) ), StandardCharsets.ISO_8859_1 );
		} catch( IOException ex ) {
			throw new UncheckedIOException( ex );
		}
	}

	/** Releases the template; the stand-in holds nothing open. */
	@Override
	public void finalize() {
	}

	/** Writes the filled template to the file; the link is where the user fetches it. */
	public void print( String file, String link ) {
		try {
			Files.write( Path.of( file ), text.getBytes( StandardCharsets.ISO_8859_1 ) );
		} catch( IOException ex ) {
			throw new UncheckedIOException( ex );
		}
	}

	public void replace( String name, String value ) {
		text = text.replace( "$" + name + "$", value == null ? "" : value );
	}
}
