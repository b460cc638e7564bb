package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;

import de.norvovex.charts.InvoiceBinz_TimeSheet;
import de.norvovex.projectile.Projectile;

/**
 * The MZ time sheet of an invoice: the rows of InvoiceBinz_TimeSheet, for the application and
 * component it is made with.
 */
public class InvoiceMZ_TimeSheet extends InvoiceBinz_TimeSheet {

	/**
	 * Hands the projectile on to InvoiceBinz_TimeSheet. Nothing else differs.
	 */
	public InvoiceMZ_TimeSheet( Application application, Projectile projectile ) {
		super( application, projectile );
	}
}
