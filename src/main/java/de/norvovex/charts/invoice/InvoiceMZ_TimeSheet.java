package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;

import de.norvovex.charts.InvoiceBinz_TimeSheet;
import de.norvovex.projectile.Projectile;

/**
 * The MZ time sheet of an invoice: the rows of InvoiceBinz_TimeSheet, for the application and
 * component it is made with.
 */
public class InvoiceMZ_TimeSheet extends InvoiceBinz_TimeSheet {

	private final Application application;
	private final Projectile projectile;

	public InvoiceMZ_TimeSheet( Application application, Projectile projectile ) {
		super( application );
		this.application = application;
		this.projectile = projectile;
	}

	public void timeSheet( Document header ) throws ApplicationException {
		timeSheet( header, projectile, application );
	}
}
