package de.norvovex.modules.moveTimeTrackings;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;

/**
 * Makes ready the view that moves tracked time to other jobs.
 */
public class MoveTimeTrackingViewStarter {

	/** The line of the view: a time bit's employee, job, day and hours, and the job (NewJob) it is moved to. */
	public static final String LINE = "MoveTimeTracking";

	/** Registers the template of the view's lines in the session. */
	public static void createTemplate( Application application ) {
		Document document = new Document( application );
		document.setType( LINE );
		document.addValue( "TimeBit", (byte) 8 );
		document.addValue( "Employee", (byte) 8 );
		// The AllowedDocumentType properties limit which documents the link fields may point to.
		document.setProperty( "Employee", "AllowedDocumentType", new Value( "Employee" ) );
		document.addValue( "Job", (byte) 8 );
		document.setProperty( "Job", "AllowedDocumentType", new Value( "Job" ) );
		document.addValue( "Date", (byte) 4 );
		document.addValue( "Time", (byte) 0 );
		document.addValue( "NewJob", (byte) 8 );
		document.setProperty( "NewJob", "AllowedDocumentType", new Value( "Job" ) );
		// The template is registered only for the session, so this has to run before
		// MoveTimeTrackingViewJobs creates lines of type LINE.
		Templates.addSessionTemplate( application, "Default", new DocumentBasedTemplate( document, "Default", true ) );
	}
}
