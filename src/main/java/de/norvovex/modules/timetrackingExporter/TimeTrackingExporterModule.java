package de.norvovex.modules.timetrackingExporter;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Hands tracked time on to an outside system: each exported time bit becomes a line
 * "action;job;date;hours" in the export file.
 */
public class TimeTrackingExporterModule {

	private final String exportFile;

	public TimeTrackingExporterModule( String exportFile ) {
		this.exportFile = exportFile;
	}

	public void exportTimeTracking( Document timeBit, Action action ) {
		DocumentLink job = timeBit.documentLinkValue( "Job" );
		// An unlinked Job falls back to its text. Time is written as a Java double, e.g. 1.5.
		String line = action + ";" + ( job != null ? job.getId() : timeBit.stringValue( "Job" ) ) + ";"
				+ timeBit.dateTimeValue( "Date" ).getDateString() + ";" + timeBit.doubleValue( "Time" ) + "\n";
		// The file is opened in append mode on each call. A failure is only logged, and that line
		// is lost.
		try( Writer writer = new FileWriter( exportFile, true ) ) {
			writer.write( line );
		} catch( IOException ex ) {
			timeBit.getApplication().log( ex );
		}
	}
}
