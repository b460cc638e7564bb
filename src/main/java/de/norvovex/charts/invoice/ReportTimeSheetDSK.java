package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;

/**
 * The DSK time sheet report: the rows of ReportTimeSheet.
 */
public class ReportTimeSheetDSK extends ReportTimeSheet {

	public ReportTimeSheetDSK( Application application ) {
		super( application );
	}
}
