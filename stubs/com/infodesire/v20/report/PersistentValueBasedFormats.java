// Stand-in for the host framework (com.infodesire), which can't be had: formats by value read from a
// settings document, its "Formats" holding a line "value=text" a format.
package com.infodesire.v20.report;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;

import java.text.ParseException;

public class PersistentValueBasedFormats extends ValueBasedFormats {

	public PersistentValueBasedFormats( Document settings ) throws ParseException {
		String text = settings.stringValue( "Formats" );
		String[] lines = text == null ? new String[0] : text.split( "\n" );
		for( int i = 0; i < lines.length; i++ ) {
			if( lines[i].isBlank() ) {
				continue;
			}
			int at = lines[i].indexOf( '=' );
			if( at < 0 ) {
				throw new ParseException( "No '=' in format line: " + lines[i], i );
			}
			formats.put( lines[i].substring( 0, at ).trim(), new ValueBasedFormat( lines[i].substring( at + 1 ).trim() ) );
		}
	}
}
