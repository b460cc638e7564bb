package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;

import de.norvovex.charts.InvoiceBinz_TimeSheet;

/**
 * The Sicnum time sheet of an invoice: the rows of InvoiceBinz_TimeSheet.
 */
public class InvoiceSicnum_TimeSheet extends InvoiceBinz_TimeSheet {

	/**
	 * Only the application is passed; everything else is InvoiceBinz_TimeSheet's.
	 */
	public InvoiceSicnum_TimeSheet( Application application ) {
		super( application );
	}
}
