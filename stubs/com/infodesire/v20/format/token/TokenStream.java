// Stand-in for the host framework (com.infodesire), which can't be had: formatted output as a row of
// tokens (here lines of text).
package com.infodesire.v20.format.token;

import java.util.ArrayList;
import java.util.List;

public class TokenStream {

	private final List<String> tokens = new ArrayList<>();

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
