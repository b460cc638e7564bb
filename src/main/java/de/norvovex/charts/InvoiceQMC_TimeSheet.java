package de.norvovex.charts;

import com.infodesire.v20.application.Application;

import de.norvovex.projectile.Projectile;

/**
 * The QMC time sheet of an invoice: the rows of InvoiceBinz_TimeSheet, for the application and
 * component it is made with.
 */
public class InvoiceQMC_TimeSheet extends InvoiceBinz_TimeSheet {

	/**
	 * Same rows and file as InvoiceBinz_TimeSheet; nothing is overridden.
	 */
	public InvoiceQMC_TimeSheet( Application application, Projectile projectile ) {
		super( application, projectile );
	}
}
