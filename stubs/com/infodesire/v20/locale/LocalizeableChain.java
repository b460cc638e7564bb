// Stand-in for the host framework (com.infodesire), which can't be had: texts shown one after the
// other in the user's language.
package com.infodesire.v20.locale;

import java.util.ArrayList;
import java.util.List;

public class LocalizeableChain implements LocalizeableObject {

	private final List<LocalizeableObject> parts = new ArrayList<>();

	/** Adds the text at the end of the chain. */
	public LocalizeableChain append( LocalizeableObject part ) {
		parts.add( part );
		return this;
	}

	/** Adds the separator and the other part, a text or number shown as it is, at the end of the chain. */
	public LocalizeableChain append( String separator, Object other ) {
		return append( Loc.untranslated( separator ) ).append( other instanceof LocalizeableObject ? (LocalizeableObject) other
			: Loc.untranslated( String.valueOf( other ) ) );
	}

	/** Puts the text and then the separator before the chain. */
	public LocalizeableChain prepend( String separator, LocalizeableObject before ) {
		parts.add( 0, Loc.untranslated( separator ) );
		parts.add( 0, before );
		return this;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for( LocalizeableObject part : parts ) {
			result.append( part );
		}
		return result.toString();
	}

	@Override
	public String toString( Translator translator ) {
		StringBuilder result = new StringBuilder();
		for( LocalizeableObject part : parts ) {
			result.append( part.toString( translator ) );
		}
		return result.toString();
	}
}
