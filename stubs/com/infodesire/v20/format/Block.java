// Stand-in for the host framework (com.infodesire), which can't be had: a block of a report layout
// (a header or footer), giving its tokens when evaluated.
package com.infodesire.v20.format;

import com.infodesire.v20.format.token.TokenStream;

public class Block {

	private final TokenStream tokens;

	public Block( TokenStream tokens ) {
		this.tokens = tokens;
	}

	/** The block's tokens; the stand-in's blocks hold no expressions, so the context changes nothing. */
	public TokenStream evaluate( Object context ) {
		TokenStream result = new TokenStream();
		tokens.flush( result );
		return result;
	}
}
