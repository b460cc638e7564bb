// Stand-in for the host framework (com.infodesire), which can't be had: file helpers.
package com.infodesire.v20.util;

import com.infodesire.v20.application.Application;

public final class FileUtils {

	private FileUtils() {
	}

	/** The file name without the characters file systems refuse (path separators, ':', '*', '?', '"', '<', '>', '|'). */
	public static String cleanFileName( String name ) {
		return name == null ? null : name.replaceAll( "[\\\\/:*?\"<>|]", "_" );
	}

	/** Copies the file, making the target's folder and replacing a file there. */
	public static void copy( String from, String to ) throws java.io.IOException {
		java.nio.file.Path target = java.nio.file.Paths.get( to );
		if( target.getParent() != null ) {
			java.nio.file.Files.createDirectories( target.getParent() );
		}
		java.nio.file.Files.copy( java.nio.file.Paths.get( from ), target, java.nio.file.StandardCopyOption.REPLACE_EXISTING );
	}

	/** The text made a safe file name, umlauts written out (ä as ae, ß as ss). */
	public static String purifyFileNameNoUmlauts( String name ) {
		return StringUtils.purifyFileName( name == null ? null : name.replace( "ä", "ae" ).replace( "ö", "oe" ).replace( "ü", "ue" )
			.replace( "Ä", "Ae" ).replace( "Ö", "Oe" ).replace( "Ü", "Ue" ).replace( "ß", "ss" ) );
	}

	/** The URL of the servlet that hands out files ("?f=$folder/name"), relative or absolute. */
	public static String getUrlBase( Application application, boolean relative ) {
		return relative ? "FileServlet" : System.getProperty( "bsm.urlBase", "http://localhost:8080" ) + "/FileServlet";
	}
}
