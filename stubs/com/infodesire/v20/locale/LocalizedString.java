// Stand-in for the host framework (com.infodesire), which can't be had: a caption of a group with
// arguments $0, $1, ... filled in after translation.
package com.infodesire.v20.locale;

import java.util.ArrayList;
import java.util.List;

public class LocalizedString implements LocalizeableObject {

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

	/** Adds the other text after this one, separated by a blank. */
	public void append( LocalizeableObject other ) {
		appended.add( other );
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

	/** An empty chain of texts, to be appended to. */
	public static LocalizeableChain empty() {
		return new LocalizeableChain();
	}

	private String fill( String caption ) {
		for( int i = args.length - 1; i >= 0; i-- ) {
			caption = caption.replace( "$" + i, String.valueOf( args[i] ) );
		}
		return caption;
	}

	@Override
	public String toString() {
		String result = fill( text );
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
		String result = fill( translator.getCaption( group, text ) );
		for( LocalizeableObject other : appended ) {
			result += " " + other.toString( translator );
		}
		return result;
	}
}
