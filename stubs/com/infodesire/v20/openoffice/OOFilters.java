// Stand-in for the host framework (com.infodesire), which can't be had: the office output formats
// a printed document can be converted to, with their file extensions.
package com.infodesire.v20.openoffice;

public final class OOFilters {

	public enum Format {
		DOC( "doc" ), ODT( "odt" ), PDF( "pdf" ), RTF( "rtf" );

		private final String extension;

		Format( String extension ) {
			this.extension = extension;
		}
	}

	private OOFilters() {
	}

	public static String getExtension( Format format ) {
		return format.extension;
	}

	/** The format of the name (case ignored), null for an unknown name. */
	public static Format getFormatByString( String name ) {
		for( Format format : Format.values() ) {
			if( format.name().equalsIgnoreCase( name ) ) {
				return format;
			}
		}
		return null;
	}
}
