// Stand-in for the host framework (com.infodesire), which can't be had: a text shown in the user's language.
package com.infodesire.v20.locale;

public interface LocalizeableObject {

	String toString( Translator translator );
}
