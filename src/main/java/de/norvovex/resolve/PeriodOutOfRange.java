package de.norvovex.resolve;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

/**
 * The check that a document's planned period lies within the period of the document it belongs to
 * (a job or process in its project, a project in its parent).
 */
public class PeriodOutOfRange {

	/**
	 * Adds to the validity (made when null) an error on the planned begin when it lies before the
	 * outer begin, and on the planned end when it lies after the outer end; a project's fields are
	 * ProjectBeginDatePlanning and ProjectEndDatePlanning, other documents' BeginDatePlanning and
	 * EndDatePlanning. The validity is returned unchanged when the period lies within; a missing (or
	 * empty) date on either side is not checked.
	 */
	public static DocumentValidity check( Document document, DocumentValidity validity, DateTime begin, DateTime end,
			DateTime outerBegin, DateTime outerEnd ) {
		// Only a document of type Project uses the prefixed field names. For example, its begin
		// error goes to ProjectBeginDatePlanning; elsewhere it goes to BeginDatePlanning.
		String prefix = "Project".equals( document.getType() ) ? "Project" : "";
		// Equal dates lie within; only a strictly earlier begin or a strictly later end is an
		// error.
		if( set( begin ) && set( outerBegin ) && begin.before( outerBegin ) ) {
			validity = invalidate( document, validity, prefix + "BeginDatePlanning",
				new LocalizedString( "Validity", "The begin lies before the begin of the superior period $0", outerBegin.toString() ) );
		}
		if( set( end ) && set( outerEnd ) && end.after( outerEnd ) ) {
			validity = invalidate( document, validity, prefix + "EndDatePlanning",
				new LocalizedString( "Validity", "The end lies after the end of the superior period $0", outerEnd.toString() ) );
		}
		return validity;
	}

	private static boolean set( DateTime date ) {
		return date != null && !date.isNull();
	}

	private static DocumentValidity invalidate( Document document, DocumentValidity validity, String field, LocalizedString message ) {
		// The validity is made only once an error is found, so a null passed in stays null while
		// the period lies within.
		if( validity == null ) {
			validity = new DocumentValidity( document, (byte) 2, null );
		}
		validity.invalidateField( field, (byte) 2, message );
		return validity;
	}
}
