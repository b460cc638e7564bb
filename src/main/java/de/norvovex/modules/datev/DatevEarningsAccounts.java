package de.norvovex.modules.datev;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The earnings account an invoice line is booked to.
 */
public final class DatevEarningsAccounts {

	private DatevEarningsAccounts() {
	}

	/**
	 * The earnings account (EarningsAccount) of the line's source, else of the source's project;
	 * null where neither holds one. The invoice is not consulted.
	 */
	public static Value getEarningsAccount( Document source, Document invoice, Application application ) {
		// The source's own account wins over its project's.
		if( source != null && !source.getValue( "EarningsAccount" ).isNull() ) {
			return source.getValue( "EarningsAccount" );
		}
		if( source != null && !source.getValue( "Project" ).isNull() ) {
			try {
				// A project that can't be followed is logged and counts as holding no account, so
				// null comes back instead of an exception.
				Document project = source.followLink( "Project", false );
				if( project != null && !project.getValue( "EarningsAccount" ).isNull() ) {
					return project.getValue( "EarningsAccount" );
				}
			} catch( Exception ex ) {
				application.log( ex );
			}
		}
		return null;
	}
}
