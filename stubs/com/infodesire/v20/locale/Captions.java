// Stand-in for the host framework (com.infodesire), which can't be had: the captions of the host's
// languages. The stand-in holds no translations: every caption is its own text in every language.
package com.infodesire.v20.locale;

public class Captions {

	/** The internal text of the caption shown in the language: the caption itself here. */
	public String getBack( String group, String caption, String language ) {
		return caption;
	}

	/** Whether translations of the language are held: none are here. */
	public boolean hasLanguage( String language ) {
		return false;
	}
}
