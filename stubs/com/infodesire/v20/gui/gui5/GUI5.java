// Stand-in for the host framework (com.infodesire), which can't be had: helpers of the web front end.
package com.infodesire.v20.gui.gui5;

import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GUI5 {

	/**
	 * The URL of the icon of the name: of the front end's own icons (gui5), else of the application's
	 * older image set.
	 */
	public static String iconUrl( String name, boolean gui5 ) {
		return ( gui5 ? "gui5/icons/" : "images/icons/" ) + name + ".png";
	}

	/**
	 * The date the front end sent as text, "yyyy-MM-dd" with an optional time "THH:mm:ss": with
	 * dateOnly the day alone, at midnight of the server's time zone; else with its time, read in the
	 * server's time zone when local, in UTC when not.
	 */
	public static Date parseDate( String text, boolean dateOnly, boolean local ) throws ParseException {
		boolean withTime = !dateOnly && text.indexOf( 'T' ) > 0;
		SimpleDateFormat format = new SimpleDateFormat( withTime ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd" );
		format.setLenient( false );
		if( withTime && !local ) {
			format.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		}
		int length = withTime ? 19 : 10;
		return format.parse( text.length() > length ? text.substring( 0, length ) : text );
	}

	/** Puts the rows into the grid field of the view's document, in place of the old ones it showed. */
	public static void updateGrid( Gui5Application application, View view, String field, ValueList old, ValueList rows, boolean redisplay ) {
		view.getDocument().setValue( field, rows );
		if( redisplay ) {
			view.redisplay();
		}
	}
}
