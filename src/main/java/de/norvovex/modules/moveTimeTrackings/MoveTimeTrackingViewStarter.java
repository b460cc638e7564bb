package de.norvovex.modules.moveTimeTrackings;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;

/**
 * Prepares the view that moves tracked time of employees to another job.
 */
public class MoveTimeTrackingViewStarter {

	/** The template of the view's rows: one time bit with its job, date and hours, and whether to move it. */
	public static void createTemplate( Application application ) {
		DocumentHelper dh = new DocumentHelper();
		dh.put( "DocumentType=" + MoveTimeTrackingViewJobs.ROW );
		dh.put( "FieldName=TimeBit Type=DOCUMENT_LINK Enabled=0" );
		dh.put( "FieldName=Job Type=DOCUMENT_LINK Enabled=0" );
		dh.put( "FieldName=Date Type=DATE Enabled=0" );
		dh.put( "FieldName=Time Type=FLOAT Enabled=0" );
		dh.put( "FieldName=Move Type=BOOLEAN" );
		Templates.addSessionTemplate( application, "Default",
				new DocumentBasedTemplate( dh.getDocument( application ), "Default", false ) );
	}
}
