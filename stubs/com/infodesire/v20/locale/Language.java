// Stand-in for the host framework (com.infodesire), which can't be had: a language by its code.
package com.infodesire.v20.locale;

public class Language {

	private final String code;

	public Language( String code ) {
		this.code = code;
	}
}
