package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

/**
 * The QMC time sheet of an invoice: the rows of InvoiceBinz_TimeSheet, for the application and
 * component it is made with.
 */
public class InvoiceQMC_TimeSheet extends InvoiceBinz_TimeSheet {

	private final Application application;
	private final Projectile projectile;

	public InvoiceQMC_TimeSheet( Application application, Projectile projectile ) {
		super( application );
		this.application = application;
		this.projectile = projectile;
	}

	public void timeSheet( Document header ) throws ApplicationException {
		timeSheet( header, projectile, application );
	}
}
