package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

/**
 * The standard time sheet of an invoice, in the same rows as InvoiceBinz_TimeSheet; the
 * international one is the same sheet.
 */
public class Invoice_TimeSheet extends InvoiceBinz_TimeSheet {

	/**
	 * Leaves the component unset, so a call has to pass one in.
	 */
	public Invoice_TimeSheet( Application application ) {
		super( application );
	}

	/**
	 * The international flag is ignored; both calls produce the same sheet.
	 */
	public void timeSheet( Document header, Projectile projectile, Application application, boolean international ) throws ApplicationException {
		timeSheet( header, projectile, application );
	}
}
