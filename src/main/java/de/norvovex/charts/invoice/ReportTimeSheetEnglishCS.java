package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;

/**
 * The time sheet report in English: the international ReportTimeSheet.
 */
public class ReportTimeSheetEnglishCS extends ReportTimeSheet {

	public ReportTimeSheetEnglishCS( Application application ) {
		// English by default; the two-argument form can switch it off. There is never a closing
		// sum.
		this( application, true );
	}

	public ReportTimeSheetEnglishCS( Application application, boolean international ) {
		super( application, international, false );
	}
}
