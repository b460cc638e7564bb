// Stand-in for the host framework (com.infodesire), which can't be had: an auto number of the
// "AutoNumber" settings document. Its NumberFormat is text with ${NAME} placeholders; creating it
// reads the format and refuses one whose placeholders are not closed or have no name.
package com.infodesire.v20.util.autonumber;

import com.infodesire.v20.document.Document;

public class AutoNumber {

	public AutoNumber( Document document ) throws FormatException {
		String format = document.stringValue( "NumberFormat" );
		for( int start = format.indexOf( "${" ); start >= 0; start = format.indexOf( "${", start + 2 ) ) {
			int end = format.indexOf( '}', start );
			if( end < 0 ) {
				throw new FormatException( "Placeholder not closed at " + start + " in " + format );
			}
			if( format.substring( start + 2, end ).trim().isEmpty() ) {
				throw new FormatException( "Placeholder without name at " + start + " in " + format );
			}
		}
	}
}
