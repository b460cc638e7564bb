// Stand-in for the host framework (com.infodesire), which can't be had: formatted output as a row of
// tokens (here lines of text).
package com.infodesire.v20.format.token;

import com.infodesire.v20.format.FormatterException;

import java.util.ArrayList;
import java.util.List;

public class TokenStream {

	private final List<String> tokens = new ArrayList<>();

	/** Ends the table written before: its cells become lines of its columns, separated by ';'. */
	public void close( Table table ) throws FormatterException {
		int start = tokens.lastIndexOf( String.valueOf( table ) );
		if( start < 0 ) {
			throw new FormatterException( "Table not open" );
		}
		List<String> cells = new ArrayList<>( tokens.subList( start + 1, tokens.size() ) );
		tokens.subList( start, tokens.size() ).clear();
		for( int i = 0; i < cells.size(); i += table.getColumns() ) {
			tokens.add( String.join( ";", cells.subList( i, Math.min( cells.size(), i + table.getColumns() ) ) ) );
		}
	}

	/** Appends the tokens to the other stream. */
	public void flush( TokenStream target ) {
		target.tokens.addAll( tokens );
	}

	/** The tokens, one a line. */
	@Override
	public String toString() {
		return tokens.isEmpty() ? "" : String.join( "\n", tokens ) + "\n";
	}

	/** Appends a token. */
	public void write( Object token ) {
		tokens.add( String.valueOf( token ) );
	}
}
