// Stand-in for the host framework (com.infodesire), which can't be had: captions of the host's
// translation groups, translated when shown.
package com.infodesire.v20.locale;

public final class Loc {

	private Loc() {
	}

	/** A caption of the host's "Access" group. */
	public static LocalizedString access( String text ) {
		return new LocalizedString( "Access", text );
	}

	/** The text followed by the caption. */
	public static LocalizeableChain add( String text, LocalizeableObject caption ) {
		return new LocalizeableChain().append( untranslated( text ) ).append( caption );
	}

	/** The caption followed by the text, both shown as they are. */
	public static LocalizeableChain add( String caption, String text ) {
		return new LocalizeableChain().append( untranslated( caption ) ).append( untranslated( text ) );
	}

	/** A caption of the host's "Error" group. */
	public static LocalizedString error( String text ) {
		return new LocalizedString( "Error", text );
	}

	/** A caption of the host's "Error" group, its $0, $1, ... filled with the arguments. */
	public static LocalizedString error( String text, Object... args ) {
		return new LocalizedString( "Error", text, args );
	}

	/** The name of the document type (template), in the form for one. */
	public static LocalizedString name( String template ) {
		return new LocalizedString( "Template", template );
	}

	/** The name of the document type (template), in the form for the number of them. */
	public static LocalizedString name( int count, String template ) {
		return new LocalizedString( count == 1 ? "Template" : "TemplatePlural", template );
	}

	/** The caption with the text before it. */
	public static LocalizeableChain prepend( String text, LocalizeableObject caption ) {
		return add( text, caption );
	}

	/** A caption of the host's "System" group. */
	public static LocalizedString system( String text ) {
		return new LocalizedString( "System", text );
	}

	/** A text shown as it is, in every language. */
	public static LocalizedString untranslated( String text ) {
		return new LocalizedString( "Untranslated", text );
	}

	/** The text, already in the user's language, shown as it is. */
	public static LocalizeableChain untranslated( LocalizeableObject text ) {
		return new LocalizeableChain().append( text );
	}
}
