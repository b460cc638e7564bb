package de.norvovex.modules.skyrix;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;

import java.io.IOException;

/**
 * Exports tracked working times for import into the Skyrix groupware: a CSV file in the invoice
 * folder, a line a time tracking, offered for download.
 */
public class SkyrixWorkingTimeExport {

	public static void exportWorkingTimes( Application application, CollectionDocument timeTrackings ) throws IOException {
		// The layout is the same as the customer export, with these columns in this order. A
		// linked Employee or Job is written as its caption.
		SkyrixCustomerExport.write( application, "Skyrix_WorkingTimes.csv",
			new String[] { "Date", "Employee", "Job", "Time", "Note" }, timeTrackings );
	}
}
