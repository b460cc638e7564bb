// Stand-in for the host framework (com.infodesire), which can't be had: turns text into the form the
// browser pages take it in.
package com.infodesire.v20.locale.encoding;

import com.infodesire.v20.util.HtmlUtils;

public class EncodingManager {

	private static final EncodingManager INSTANCE = new EncodingManager();

	/** The encoding manager of the server; one for all. */
	public static EncodingManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The text as HTML shows it as it is: the HTML characters as entities and every character beyond
	 * ASCII as a numeric character reference; null gives the empty text.
	 */
	public String uni2html( String text ) {
		String filtered = HtmlUtils.filterHtml( text );
		StringBuilder html = new StringBuilder( filtered.length() );
		filtered.codePoints().forEach( c -> {
			if( c > 127 ) {
				html.append( "&#" ).append( c ).append( ';' );
			} else {
				html.appendCodePoint( c );
			}
		} );
		return html.toString();
	}
}
