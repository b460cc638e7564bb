// Stand-in for the host framework (com.infodesire), which can't be had: a caption of a group with
// arguments $0, $1, ... filled in after translation.
package com.infodesire.v20.locale;

public class LocalizedString implements LocalizeableObject {

	private final String group;
	private final String text;
	private final String[] args;

	public LocalizedString( String group, String text, String... args ) {
		this.group = group;
		this.text = text;
		this.args = args;
	}

	private String fill( String caption ) {
		for( int i = args.length - 1; i >= 0; i-- ) {
			caption = caption.replace( "$" + i, String.valueOf( args[i] ) );
		}
		return caption;
	}

	@Override
	public String toString() {
		return fill( text );
	}

	/** The text in the language; the stand-in translates nothing. */
	public String toStringThis( String language ) {
		return toString();
	}

	@Override
	public String toString( Translator translator ) {
		return fill( translator.getCaption( group, text ) );
	}
}
