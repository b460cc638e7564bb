// Stand-in for Restlet (org.restlet), which is not served: a media type.
package org.restlet.data;

public final class MediaType {

	public static final MediaType APPLICATION_JSON = new MediaType( "application/json" );
	public static final MediaType MULTIPART_FORM_DATA = new MediaType( "multipart/form-data" );
	public static final MediaType TEXT_XML = new MediaType( "text/xml" );

	private final String name;

	public MediaType( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Equal names; with ignoreParameters anything after ';' is left out. */
	public boolean equals( MediaType other, boolean ignoreParameters ) {
		return other != null && strip( name, ignoreParameters ).equalsIgnoreCase( strip( other.name, ignoreParameters ) );
	}

	private static String strip( String name, boolean ignoreParameters ) {
		int semicolon = name.indexOf( ';' );
		return ignoreParameters && semicolon >= 0 ? name.substring( 0, semicolon ).trim() : name;
	}

	@Override
	public String toString() {
		return name;
	}
}
