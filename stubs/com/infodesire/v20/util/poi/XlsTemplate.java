// Stand-in for the host framework (com.infodesire), which can't be had: a spreadsheet template whose
// "${key}" placeholders are filled from a context. The stand-in reads no spreadsheet format; it
// fills the placeholders in the template's bytes as they stand.
package com.infodesire.v20.util.poi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class XlsTemplate {

	private final String content;

	private XlsTemplate( String content ) {
		this.content = content;
	}

	/** The template read from the stream, which is closed. */
	public static XlsTemplate load( InputStream in ) throws IOException {
		try( in ) {
			return new XlsTemplate( new String( in.readAllBytes(), StandardCharsets.ISO_8859_1 ) );
		}
	}

	/** Writes the template with each "${key}" of the context replaced by its value. */
	public void merge( Map<String, Object> context, OutputStream out ) throws IOException {
		String filled = content;
		for( Map.Entry<String, Object> entry : context.entrySet() ) {
			filled = filled.replace( "${" + entry.getKey() + "}", String.valueOf( entry.getValue() ) );
		}
		out.write( filled.getBytes( StandardCharsets.ISO_8859_1 ) );
	}
}
