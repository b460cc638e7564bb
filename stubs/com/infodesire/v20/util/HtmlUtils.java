// Stand-in for the host framework (com.infodesire), which can't be had: helpers for HTML.
package com.infodesire.v20.util;

public final class HtmlUtils {

	private HtmlUtils() {
	}

	/** The text with its HTML characters written as entities, so a page shows it as it is. */
	public static String filterHtml( String text ) {
		return text == null ? "" : text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}

	/** The colour as HTML writes it, "#rrggbb". */
	public static String format( java.awt.Color color ) {
		return String.format( "#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue() );
	}

	/** The colour written as #rrggbb (or rrggbb). */
	public static java.awt.Color parseColor( String color ) {
		return java.awt.Color.decode( color.startsWith( "#" ) ? color : "#" + color );
	}
}
