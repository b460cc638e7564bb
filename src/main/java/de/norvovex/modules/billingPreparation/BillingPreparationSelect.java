package de.norvovex.modules.billingPreparation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;

/**
 * The line of the billing preparation: a time bit with its employee, job, day and assessable time,
 * and whether it is to be billed (ToBeBilled).
 */
public class BillingPreparationSelect {

	public static final String LINE = "BillingPreparationSelect";

	/** Registers the template of the view's lines in the session. */
	public static void createTemplate( Application application ) {
		Document document = new Document( application );
		document.setType( LINE );
		// Each link field is limited by AllowedDocumentType to documents of its own type: TimeBit,
		// Employee or Job.
		document.addValue( "TimeBit", (byte) 8 );
		document.setProperty( "TimeBit", "AllowedDocumentType", new Value( "TimeBit" ) );
		document.addValue( "Employee", (byte) 8 );
		document.setProperty( "Employee", "AllowedDocumentType", new Value( "Employee" ) );
		document.addValue( "Job", (byte) 8 );
		document.setProperty( "Job", "AllowedDocumentType", new Value( "Job" ) );
		document.addValue( "Date", (byte) 4 );
		document.addValue( "AssessableTime", (byte) 0 );
		document.addValue( "ToBeBilled", (byte) 3 );
		// Registered under the name "Default" for the session only. Lines of type LINE are created
		// from the session's templates.
		Templates.addSessionTemplate( application, "Default", new DocumentBasedTemplate( document, "Default", true ) );
	}
}
