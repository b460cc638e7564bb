package de.norvovex.modules.datev;

import com.infodesire.v20.locale.Translator;

/**
 * A document could not be handed to the DATEV export; the message is a caption of the "Error"
 * group.
 */
public class DatevException extends Exception {

	public DatevException( String message ) {
		super( message );
	}

	public DatevException( String message, Throwable cause ) {
		super( message, cause );
	}

	/** The message in the user's language. */
	public String toString( Translator translator ) {
		// The message is used as a caption key of the "Error" group. It must therefore be the
		// untranslated text, e.g. "No DATEV export directory configured".
		return translator.getCaption( "Error", getMessage() );
	}
}
