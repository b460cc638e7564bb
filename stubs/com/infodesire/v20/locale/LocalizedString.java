// Stand-in for the host framework (com.infodesire), which can't be had: a caption of a group with
// arguments $0, $1, ... filled in after translation.
package com.infodesire.v20.locale;

import java.util.ArrayList;
import java.util.List;

public class LocalizedString extends LocalizeableChain {

	private final String group;
	private final String text;
	private final Object[] args;
	private final List<LocalizeableObject> appended = new ArrayList<>();

	public LocalizedString( String group, String text, Object... args ) {
		this.group = group;
		this.text = text;
		this.args = args;
	}

	/** A copy of the other caption. */
	public LocalizedString( LocalizedString other ) {
		this( other.group, other.text, other.args );
		appended.addAll( other.appended );
	}

	/** Adds the other text after this one, separated by a blank; answers this. */
	@Override
	public LocalizedString append( LocalizeableObject other ) {
		appended.add( other );
		return this;
	}

	/** Adds the text, shown as it is, after this one. */
	public void append( String text ) {
		appended.add( Loc.untranslated( text ) );
	}

	/** Adds the separator, shown as it is, and the other text after this one; answers this. */
	public LocalizedString append( String separator, LocalizeableObject other ) {
		appended.add( new LocalizeableChain().append( Loc.untranslated( separator ) ).append( other ) );
		return this;
	}

	/** Adds the separator and the other part, a text or number shown as it is, after this one; answers this. */
	@Override
	public LocalizedString append( String separator, Object other ) {
		return append( separator, other instanceof LocalizeableObject ? (LocalizeableObject) other : Loc.untranslated( String.valueOf( other ) ) );
	}

	/** An empty chain of texts, to be appended to. */
	public static LocalizeableChain empty() {
		return new LocalizeableChain();
	}

	/** Puts the text and then the separator before this one, as the chain's parts before it; answers this. */
	@Override
	public LocalizedString prepend( String separator, LocalizeableObject before ) {
		super.prepend( separator, before );
		return this;
	}

	private String fill( String caption ) {
		for( int i = args.length - 1; i >= 0; i-- ) {
			caption = caption.replace( "$" + i, String.valueOf( args[i] ) );
		}
		return caption;
	}

	@Override
	public String toString() {
		String result = super.toString() + fill( text );
		for( LocalizeableObject other : appended ) {
			result += " " + other;
		}
		return result;
	}

	/** The text in the language; the stand-in holds the captions in one language only. */
	public String toString( String language ) {
		return fill( text );
	}

	/** The text in the language; the stand-in translates nothing. */
	public String toStringThis( String language ) {
		return toString();
	}

	@Override
	public String toString( Translator translator ) {
		String result = super.toString( translator ) + fill( translator.getCaption( group, text ) );
		for( LocalizeableObject other : appended ) {
			result += " " + other.toString( translator );
		}
		return result;
	}
}
